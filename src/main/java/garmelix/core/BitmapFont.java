package garmelix.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font in one colour, over the phone's font.
 */
public final class BitmapFont
{
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final int color;
	/**
	 * initialisers run in order of declaration, so this must stay below font; above it, font would
	 * still be null
	 */
	public final int height = this.font.getHeight();

	public BitmapFont(int color)
	{
		this.color = color;
	}

	public int stringWidth(String text)
	{
		return this.font.stringWidth(text);
	}

	// draws the text with its top left corner at x, y, in this font's colour, and leaves g's colour as it was
	public void drawString(Graphics g, String text, int x, int y)
	{
		int savedColor = g.getColor();
		g.setColor(this.color);
		// the font is left set on g; only the colour is put back
		g.setFont(this.font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(savedColor);
	}
}
