package garmelix.ui.text.items;

import javax.microedition.lcdui.Graphics;

import garmelix.core.BitmapFont;
import garmelix.ui.text.TextElement;

/**
 * A run of text in one font, laid out by TextPanel; its id is its value.
 */
public class TextItem extends TextElement
{
	public int style;
	private String text;
	private BitmapFont font;
	private int id;

	public TextItem(String text, short x, short y, BitmapFont font, int id)
	{
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		this.id = id;
	}

	public short getWidth()
	{
		return (short) this.font.stringWidth(this.text);
	}

	public short getHeight()
	{
		return (short) this.font.height;
	}

	// draws at (x - offsetX, y - offsetY): centred there for Graphics.HCENTER in mode, right-aligned there for Graphics.RIGHT
	public final void draw(Graphics g, short offsetX, short offsetY, byte mode)
	{
		// read through the overridable getWidth, so image items align and get their border by the
		// image's size
		short width = this.getWidth();
		int left = this.x - offsetX;
		// HCENTER is tested first, so a mode with both bits set centres
		if ((mode & Graphics.HCENTER) != 0)
		{
			// e.g. width 30 at x 60 and offset 0: drawn from 45
			left -= width / 2;
		}
		else if ((mode & Graphics.RIGHT) != 0)
		{
			left -= width;
		}

		this.drawAt(g, left, this.y - offsetY);
		// the border follows the aligned position, not x itself
		this.drawBorder(g, left, this.y - offsetY, width, this.getHeight());
	}

	protected void drawAt(Graphics g, int left, int top)
	{
		this.font.drawString(g, this.text, left, top);
	}

	public boolean matches(BitmapFont font)
	{
		return this.font == font;
	}

	public String getText()
	{
		return this.text;
	}

	public int getValue()
	{
		return this.id;
	}
}
