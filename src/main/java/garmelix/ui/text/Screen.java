/*
 * Holds the screen size handed in by the canvas and derives from it a popup area inset by a fixed
 * margin on every side. The other methods pass calls straight to Graphics or read an image's width
 * through ImageCatalog.
 */
package garmelix.ui.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.ImageCatalog;

/**
 * The panels' calls on the phone's Graphics, and the screen area that a popup fills,
 * from the screen size that the program's Canvas hands in.
 */
public final class Screen
{
	private static final int margin = 10;
	private static int width;
	private static int height;

	/**
	 * Until this is called, width and height are 0 and the area sizes come out at -20.
	 */
	public static void setSize(int width, int height)
	{
		Screen.width = width;
		Screen.height = height;
	}

	public static int areaX()
	{
		return margin;
	}

	public static int areaY()
	{
		return margin;
	}

	public static int areaWidth()
	{
		// For a 176-pixel-wide screen the area is 156 wide, starting at x 10.
		return width - 2 * margin;
	}

	public static int areaHeight()
	{
		return height - 2 * margin;
	}

	public static int getClipX(Graphics g)
	{
		return g.getClipX();
	}

	public static int getClipY(Graphics g)
	{
		return g.getClipY();
	}

	public static int getClipWidth(Graphics g)
	{
		return g.getClipWidth();
	}

	public static int getClipHeight(Graphics g)
	{
		return g.getClipHeight();
	}

	public static void setClip(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}

	public static int getColor(Graphics g)
	{
		return g.getColor();
	}

	public static void setColor(Graphics g, int color)
	{
		g.setColor(color);
	}

	public static int imageWidth(short imageId)
	{
		Image image = ImageCatalog.getImage(imageId);
		// Gives 0 for an id with no image, such as the -1 from a failed findId.
		return image == null ? 0 : image.getWidth();
	}
}
