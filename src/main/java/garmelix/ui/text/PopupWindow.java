/*
 * Holds a popup's kind, optional title, listener and tag, and builds a TextPanel over the screen's
 * content area. The panel receives the content text once, in the constructor.
 */
package garmelix.ui.text;

import garmelix.core.BitmapFont;

final class PopupWindow
{
	int x;
	int y;
	int width;
	int height;
	public byte kind;
	public String title;
	public TextPanel panel;
	public garmelix.core.Listener listener;
	public int tag;
	BitmapFont font = Fonts.body;
	

	public PopupWindow(byte kind, String title, String content, garmelix.core.Listener listener, int tag) 
	{
		this.kind = kind;
		this.title = title;
		x = Screen.areaX();
		y = Screen.areaY();
		width = Screen.areaWidth();
		height = Screen.areaHeight();
		// leave room for the title line when there is one
		short textTop = (short) (y + (this.title != null && !this.title.equals("") ? 25 : 10));
		// The panel starts 5 px below textTop. Its height takes off the title offset and 10 px
		// margins above and below, so with a title it loses 10 + 25 + 10 px.
		panel = new TextPanel((short)(x + 10), (short)(textTop + 5), (short)(width - 15), (short)(height - 10 - (textTop - y) - 10), true, false);
		panel.addText(content, font, false, -1);
		this.listener = listener;
		this.tag = tag;
	}

}
