/*
 * Base for the items a TextPanel lays out and draws. Each item keeps a position, an alignment
 * code, a state byte, and a highlight colour with border width. Subclasses supply size and
 * drawing. By default an item matches no font, has no text and has value 0.
 */
package garmelix.ui.text;

import javax.microedition.lcdui.Graphics;

import garmelix.core.BitmapFont;

public abstract class TextElement
{
	public short x;
	public short y;
	public int color;
	public int borderWidth;
	public int align = 0;
	public byte state;

	public abstract short getWidth();

	public abstract short getHeight();

	public abstract void draw(Graphics g, short offsetX, short offsetY, byte mode);

	public final short getX()
	{
		return x;
	}

	public final short getY()
	{
		return y;
	}

	public final void setX(short x)
	{
		this.x = x;
	}

	public final void highlight(int color, int borderWidth)
	{
		this.color = color;
		this.borderWidth = borderWidth;
	}

	public final void unhighlight()
	{
		// 0xFF000000 marks the element as unhighlighted, and drawBorder then draws nothing.
		this.color = 0xFF000000;
		this.borderWidth = 0;
	}

	// the yellow highlight border around the box at left, top, while this element is highlighted
	protected final void drawBorder(Graphics g, int left, int top, int boxWidth, int boxHeight)
	{
		int savedColor = Screen.getColor(g);
		Screen.setColor(g, 0xFFF200);
		if (borderWidth > 0 && color != 0xFF000000)
		{
			// Each pass draws one rectangle grown by offset on every side, so borderWidth 2 gives
			// two nested 1 px rings.
			for (byte offset = 1; offset <= borderWidth; ++offset)
			{
				g.drawRect(left - offset, top - offset, boxWidth + (offset << 1), boxHeight + (offset << 1));
			}
		}

		Screen.setColor(g, savedColor);
	}

	public boolean matches(BitmapFont font)
	{
		return false;
	}

	public String getText()
	{
		return null;
	}

	public int getValue()
	{
		return 0;
	}
}
