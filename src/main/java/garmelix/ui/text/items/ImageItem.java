/*
 * Shows one ImageCatalog image as a text item, sized by the image, and draws nothing when the id
 * has no image.
 */
package garmelix.ui.text.items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.ImageCatalog;
import garmelix.ui.text.Screen;

/**
 * An image of the ImageCatalog, laid out in the text as \img=<name> places it.
 */
public class ImageItem extends TextItem
{
	private short imageId;

	public ImageItem(short imageId, short x, short y)
	{
		// No text or font: width, height and drawing are all overridden, since TextItem's versions
		// use the font.
		super(null, x, y, null, 0);
		this.imageId = imageId;
	}

	public short getWidth()
	{
		return (short) Screen.imageWidth(this.imageId);
	}

	public short getHeight()
	{
		Image image = ImageCatalog.getImage(this.imageId);
		return (short) (image == null ? 0 : image.getHeight());
	}

	protected void drawAt(Graphics g, int left, int top)
	{
		Image image = ImageCatalog.getImage(this.imageId);
		if (image != null)
		{
			g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
		}
	}
}
