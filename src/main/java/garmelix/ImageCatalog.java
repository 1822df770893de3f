package garmelix;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import garmelix.debug.Log;

/**
 * The images of the jar's resources, each loaded once and known by an id.
 */
public final class ImageCatalog
{
	/**
	 * names and images grow side by side, so an id indexes both; a name whose image fails to load
	 * is never added, and the next call tries the load again
	 */
	private static Vector names = new Vector();
	private static Vector images = new Vector();

	// the id of the image in the resource /<name>.png, loaded the first time; -1 when there is none
	public static short findId(String name)
	{
		int id = names.indexOf(name);
		if (id < 0)
		{
			try
			{
				images.addElement(Image.createImage(new StringBuffer("/").append(name).append(".png").toString()));
			}
			catch (IOException error)
			{
				Log.print(new StringBuffer("ImageCatalog.findId()").append(error.toString()).toString());
				return -1;
			}

			// added only after the image loaded, so the name's index matches its image's index
			names.addElement(name);
			id = names.size() - 1;
		}

		return (short) id;
	}

	public static Image getImage(short id)
	{
		if (id >= 0 && id < images.size())
		{
			return (Image) images.elementAt(id);
		}
		else
		{
			return null;
		}
	}
}
