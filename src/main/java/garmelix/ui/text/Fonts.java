package garmelix.ui.text;

import garmelix.core.BitmapFont;

/**
 * The panels' fonts: the colour codes \f0 to \f5, body text, and the selectable and link items.
 */
public final class Fonts
{
	/**
	 * \f1 text is drawn in code1 and \f7 items in selectable, as the tests check; the codes pick
	 * fonts by number
	 */
	public static final BitmapFont code0 = new BitmapFont(0xFFFFFF);
	public static final BitmapFont code1 = new BitmapFont(0xFF5050);
	public static final BitmapFont code2 = new BitmapFont(0x50FF50);
	public static final BitmapFont code3 = new BitmapFont(0x5080FF);
	public static final BitmapFont code4 = new BitmapFont(0xFFE040);
	public static final BitmapFont code5 = new BitmapFont(0xFF60FF);
	public static final BitmapFont body = new BitmapFont(0xC0C0C0);
	public static final BitmapFont selectable = new BitmapFont(0x60FFFF);
	public static final BitmapFont link = new BitmapFont(0xFFA040);
}
