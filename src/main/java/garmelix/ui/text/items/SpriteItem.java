package garmelix.ui.text.items;

import javax.microedition.lcdui.Graphics;

/**
 * An image placed by TextPanel.addSprite; state 1 draws it bold, a second time one pixel to the right.
 */
public final class SpriteItem extends ImageItem
{
	public SpriteItem(short imageId, short x, short y)
	{
		super(imageId, x, y);
	}

	protected void drawAt(Graphics g, int left, int top)
	{
		super.drawAt(g, left, top);
		// state 1 adds a second pass one pixel right: the test logs image 60,50 then 61,50
		if (this.state == 1)
		{
			super.drawAt(g, left + 1, top);
		}
	}
}
