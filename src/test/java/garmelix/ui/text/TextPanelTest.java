/*
 * Checks TextPanel's layout of markup, wrapping, painting, key and pointer selection, auto-scroll,
 * marquee, scroll clamping and queries, plus nested panels and PopupWindow sizing. A MicroEmulator
 * J2SE device is installed once so MIDP fonts measure real widths and images load from the test
 * class path. Painting goes to RecordingGraphics, which logs each drawn string, rectangle and
 * image with its position as text that assertions compare. Console output is captured where an
 * error is expected to be logged, and restored after each test.
 */
package garmelix.ui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEImmutableImage;

import garmelix.ImageCatalog;
import garmelix.ui.text.items.TextItem;

public class TextPanelTest
{
	/**
	 * Line spacing the assertions expect: body font height plus 2 pixels.
	 */
	private static int lineHeight;
	/**
	 * Kept so restoreConsole can put System.out back after captureConsole replaces it.
	 */
	private final PrintStream console = System.out;

	// MIDP's Font measures and Image loads through MicroEmulator's device, installed before Fonts loads
	@BeforeClass
	public static void installPhone()
	{
		DeviceFactory.setDevice(new J2SEDevice()
		{
			private final FontManager fonts = new J2SEFontManager();
			private final DeviceDisplay display = new J2SEDeviceDisplay(null)
			{
				// the phone finds an image through the running MIDlet; here the test's class path serves it
				public Image createImage(String name) throws IOException
				{
					// A missing resource becomes an IOException, which makes ImageCatalog.findId
					// log it and return -1.
					URL resource = TextPanelTest.class.getResource(name);
					if (resource == null)
					{
						throw new IOException(name);
					}

					return new J2SEImmutableImage(ImageIO.read(resource));
				}
			};

			public FontManager getFontManager()
			{
				return this.fonts;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return this.display;
			}
		});
		// Read only after setDevice, because the first use of Fonts builds BitmapFonts, each
		// asking MIDP for a Font.
		lineHeight = Fonts.body.height + 2;
	}

	@After
	public void restoreConsole()
	{
		// Runs even when a test fails, so captured output never leaks into later tests.
		System.setOut(this.console);
	}

	private ByteArrayOutputStream captureConsole()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		return out;
	}

	private static int width(String text)
	{
		// Every BitmapFont wraps the same small plain system font, so this width holds for any
		// colour code.
		return Fonts.body.stringWidth(text);
	}

	private static String paint(TextPanel panel)
	{
		RecordingGraphics g = new RecordingGraphics();
		panel.paint(g, (byte) 0);
		return g.log.toString();
	}

	private static void assertItem(TextPanel panel, int index, String text, int x, int y)
	{
		assertEquals(text, panel.getItem(index).getText());
		assertEquals(x, panel.getItem(index).getX());
		assertEquals(y, panel.getItem(index).getY());
	}

	@Test
	public void addTextLaysOutTheMarkupCodes()
	{
		TextPanel panel = new TextPanel((short) 10, (short) 20, (short) 200, (short) 100, false, false);
		// Expected items: "Red " in code1, then "Item" in the selectable font with value 4 and the
		// space after \id4 dropped, then on the next line the icon and "after".
		panel.addText("\f1Red \f7\\id4 Item\n\\img=icon after", Fonts.body, false, 0);
		assertItem(panel, 0, "Red ", 10, 25);
		assertTrue(panel.getItem(0).matches(Fonts.code1));
		assertItem(panel, 1, "Item", 10 + width("Red "), 25);
		assertTrue(panel.getItem(1).matches(Fonts.selectable));
		assertEquals(4, panel.getItem(1).getValue());
		assertEquals(10, panel.getItem(2).getX());
		assertEquals(25 + lineHeight, panel.getItem(2).getY());
		// The icon resource is 12 pixels wide, so "after" starts at 10 + 12 = 22.
		assertEquals(12, panel.getItem(2).getWidth());
		assertItem(panel, 3, "after", 22, 25 + lineHeight);
		// The value 4 set by \id4 carries over the line break and the image.
		assertEquals(4, panel.getItem(3).getValue());

		ByteArrayOutputStream out = this.captureConsole();
		panel.addText("\\img=missing text goes on", Fonts.body, false, 0);
		// findId's log line holds the IOException text, which names the resource path.
		assertTrue(out.toString().indexOf("/missing.png") >= 0);
		// The missing image takes no width, and text from a new addText call starts on a fresh
		// line.
		assertItem(panel, 5, "text goes on", 10, 25 + 2 * lineHeight);

		// \id7 ends where \f7 begins, so no space is needed between the two codes.
		panel.addText("\\id7\f7seven \\img=icon", Fonts.body, false, 0);
		assertItem(panel, 6, "seven ", 10, 25 + 3 * lineHeight);
		assertEquals(7, panel.getItem(6).getValue());
		assertEquals(12, panel.getItem(7).getWidth());
	}

	@Test
	public void addTextWrapsAtThePanelWidth()
	{
		// A word that does not fit moves whole to the next line, and the space before it stays
		// with the first line's item.
		TextPanel words = new TextPanel((short) 0, (short) 0, (short) (width("one two ") + 4), (short) 100, false, false);
		words.addText("one two three", Fonts.body, false, 0);
		assertItem(words, 0, "one two ", 0, 5);
		assertItem(words, 1, "three", 0, 5 + lineHeight);

		// A word wider than the line is split between letters, at the last letter that fits.
		TextPanel letters = new TextPanel((short) 0, (short) 0, (short) (width("abcdefgh") + 4), (short) 100, false, false);
		letters.addText("abcdefghijkl", Fonts.body, false, 0);
		assertItem(letters, 0, "abcdefgh", 0, 5);
		assertItem(letters, 1, "ijkl", 0, 5 + lineHeight);
	}

	@Test
	public void alignBottomPutsTheNewTextBeforeWhatIsThere()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 200, (short) 100, false, false);
		panel.addText("old", Fonts.body, false, 0);
		// alignBottom true lays the new text out at the top and pushes "old" down to the third
		// line.
		panel.addText("new\nnewer \f1too", Fonts.body, true, 0);
		assertItem(panel, 0, "new", 0, 5);
		assertItem(panel, 1, "newer ", 0, 5 + lineHeight);
		assertItem(panel, 2, "too", width("newer "), 5 + lineHeight);
		assertItem(panel, 3, "old", 0, 5 + 2 * lineHeight);

		TextPanel selected = new TextPanel((short) 0, (short) 0, (short) 200, (short) 100, false, false);
		selected.addText("\f7\\id1 old", Fonts.body, false, 0);
		selected.addText("\f7\\id2 new", Fonts.body, true, 0);
		// Inserting a selectable item above does not move the highlight off the first one.
		assertEquals(1, selected.getSelectedValue());
	}

	@Test
	public void paintDrawsTheVisibleItemsAlignedAndRestoresTheGraphics()
	{
		TextPanel panel = new TextPanel((short) 10, (short) 20, (short) 100, (short) 30, false, false);
		panel.addText("left\n\\a=1mid\n\\a=2right\n\nfar", Fonts.body, false, 0);
		panel.left = 12;
		panel.top = 22;
		panel.boxWidth = 40;
		panel.boxHeight = 10;
		// Two rings around the box: ring i is drawn at left - i, top - i, sized width + 2i by
		// height + 2i, giving 11,21,42,12 then 10,20,44,14.
		panel.highlight(0xFFF200, 2);
		RecordingGraphics g = new RecordingGraphics();
		// Clip and colour are set beforehand so the last two assertions show that paint restores
		// both.
		g.setClip(1, 2, 3, 4);
		g.setColor(0x123456);
		panel.paint(g, (byte) 0);
		// \a=1 centres on x 60, the middle of a 100-wide panel at x 10; \a=2 ends the text at x
		// 110; "far" on the fifth line is not drawn.
		assertEquals("left 10,25 mid " + (60 - width("mid") / 2) + "," + (25 + lineHeight) + " right " + (110 - width("right")) + "," + (25 + 2 * lineHeight)
				+ " rect #fff200 11,21,42,12 rect #fff200 10,20,44,14 ", g.log.toString());
		// While drawing, the clip is the panel widened by 5 on each side: x 10 - 5 and width 100 +
		// 10.
		assertEquals("5,20,110,30", g.clipAtDraw);
		assertEquals("1,2,3,4", g.clip());
		assertEquals(0x123456, g.getColor());
	}

	@Test
	public void keysMoveTheHighlightBetweenSelectableItemsAndScroll()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 100, (short) 60, false, false);
		// Neither "plain" (after \f6) nor "zero" (value 0) is selectable; "four" sits three lines
		// below "three".
		panel.addText("\f7\\id1 one\n\f6\\id2 plain\n\f7\\id0 zero\n\\id3 three\n\n\n\\id4 four", Fonts.body, false, 0);
		assertEquals(1, panel.getSelectedValue());
		panel.scrollDown();
		// One DOWN skips both to reach "three", moving the 2-pixel border with it.
		assertEquals(3, panel.getSelectedValue());
		assertEquals(0, panel.getItem(0).borderWidth);
		assertEquals(2, panel.getItem(3).borderWidth);
		// DOWN may scroll toward "four" before selecting it, so presses repeat, capped at 100.
		for (int presses = 0; panel.getSelectedValue() == 3 && presses < 100; ++presses)
		{
			panel.scrollDown();
		}

		assertEquals(4, panel.getSelectedValue());
		// Once selected, "four" lies wholly inside the 60-pixel view.
		assertTrue(panel.getItem(4).getY() + Fonts.body.height - panel.getScrollOffset() <= 60);
		panel.scrollUp();
		assertEquals(3, panel.getSelectedValue());
		int offset = panel.getScrollOffset();
		// This UP scrolls the view back while the highlight stays on "three".
		panel.scrollUp();
		assertTrue(panel.getScrollOffset() < offset);
		assertEquals(3, panel.getSelectedValue());
	}

	@Test
	public void pointerSelectsTheItemUnderItAndHoverStopsAutoScroll()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 100, (short) 50, true, false);
		panel.addText("\f7\\id1 one\n\f6plain\n\f7\\id2 two\n\f6more\nand more", Fonts.body, false, 0);
		// A press one pixel into the third line selects its item and returns value 2.
		assertEquals(2, panel.selectAt(5 + 2 * lineHeight + 1));
		assertEquals(2, panel.getSelectedValue());
		// A press on the non-selectable "plain" line leaves the highlight on value 2.
		panel.selectAt(5 + lineHeight + 1);
		assertEquals(2, panel.getSelectedValue());

		// x 101 is past the right edge of the 100-wide panel at x 0.
		panel.updateHover(101, 10);
		assertFalse(panel.isHovered());
		panel.updateHover(50, 10);
		assertTrue(panel.isHovered());
		// Without hover, scrolling would start on the 21st paint; hovered, the offset stays 0
		// through all 100.
		for (int tick = 0; tick < 100; ++tick)
		{
			paint(panel);
		}

		assertEquals(0, panel.getScrollOffset());
	}

	@Test
	public void autoScrollWaitsScrollsToTheEndWaitsAndRestarts()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 100, (short) 30, true, false);
		panel.addText("one\ntwo\nthree\nfour\nfive", Fonts.body, false, 0);
		for (int round = 0; round < 2; ++round)
		{
			int paints = 0;
			// Counts paints until the first move: 20 paints wait, the 21st scrolls.
			while (panel.getScrollOffset() == 0 && paints < 100)
			{
				paint(panel);
				++paints;
			}

			assertEquals(21, paints);
			int end;
			// Paints until the offset stops growing; end is the last offset reached.
			do
			{
				end = panel.getScrollOffset();
				paint(panel);
			}
			while (panel.getScrollOffset() > end);

			// At the end the content's bottom is inside the 30-pixel view, with less than 2 pixels
			// of the view left below it.
			assertTrue(panel.totalHeight - end <= 30 && panel.totalHeight - end + 2 > 30);
			// Counting from 1, the offset holds for 20 paints and the 21st jumps back to 0; the
			// outer loop shows the cycle repeats.
			for (paints = 1; panel.getScrollOffset() == end && paints < 100; ++paints)
			{
				paint(panel);
			}

			assertEquals(21, paints);
			assertEquals(0, panel.getScrollOffset());
		}
	}

	@Test
	public void marqueeMovesToItsEndHoldsThereAndStartsAgain()
	{
		String text = "a marquee text wider than its panel";
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 50, (short) 20, false, true);
		panel.addItem(new TextItem(text, (short) 0, (short) 0, Fonts.body, 0));
		// The last step leaves the text's right end at width(text) - end = 60, 10 pixels past the
		// 50-wide panel.
		int end = width(text) - 60;
		for (int scrollX = 0; scrollX <= end; ++scrollX)
		{
			// Each paint moves the text 1 pixel left, starting unmoved at x 0.
			assertEquals(text + " " + -scrollX + ",0 ", paint(panel));
		}

		// Nine more paints hold at -end, so the end shows for 10 paints in all before the text
		// restarts at 0.
		for (int tick = 1; tick < 10; ++tick)
		{
			assertEquals(text + " " + -end + ",0 ", paint(panel));
		}

		assertEquals(text + " 0,0 ", paint(panel));
		assertEquals(text + " -1,0 ", paint(panel));
	}

	@Test
	public void clampScrollKeepsTheOffsetWithinTheContent()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 100, (short) 30, false, false);
		panel.addText("one\ntwo\nthree\nfour\nfive", Fonts.body, false, 0);
		// A negative offset clamps to 0, one past the content to totalHeight - 30, and 20 is
		// already within range.
		panel.setScrollOffset(-5);
		panel.clampScroll();
		assertEquals(0, panel.getScrollOffset());
		panel.setScrollOffset(100);
		panel.clampScroll();
		assertEquals(panel.totalHeight - 30, panel.getScrollOffset());
		panel.setScrollOffset(20);
		panel.clampScroll();
		assertEquals(20, panel.getScrollOffset());

		// Content shorter than the view allows only offset 0.
		TextPanel short_ = new TextPanel((short) 0, (short) 0, (short) 100, (short) 30, false, false);
		short_.addText("one", Fonts.body, false, 0);
		short_.setScrollOffset(10);
		short_.clampScroll();
		assertEquals(0, short_.getScrollOffset());
	}

	@Test
	public void queriesFindItemsAndSpans()
	{
		TextPanel panel = new TextPanel((short) 0, (short) 0, (short) 100, (short) 100, false, false);
		// Items: 0 "intro", 1 "one" selectable, 2 "text" with value 0, 3 "two" selectable.
		panel.addText("intro\n\f7\\id1 one\n\f6\\id0 text\n\f7\\id2 two", Fonts.body, false, 0);
		// nextSelectable looks past the given index; with none after index 3 it returns 3, as
		// previousSelectable returns 1 at the first selectable.
		assertEquals(1, panel.nextSelectable(0));
		assertEquals(3, panel.nextSelectable(1));
		assertEquals(3, panel.nextSelectable(3));
		assertEquals(1, panel.previousSelectable(3));
		assertEquals(1, panel.previousSelectable(1));
		assertEquals(1, panel.findLastSelectableBefore(panel.getItem(2).getY()));
		// y 4 lies above the first line at 5, so no selectable item precedes it.
		assertEquals(-1, panel.findLastSelectableBefore(4));
		// Item 1's span ends at the bottom of item 2, the non-selectable line before the next
		// selectable one.
		assertEquals(panel.getItem(2).getY() + Fonts.body.height, panel.getSpanEnd(1));
		assertTrue(panel.hasItem((byte) 3));
		assertFalse(panel.hasItem((byte) 4));
		assertNull(panel.getItem(4));
		assertFalse(panel.isEmpty());
		panel.clear();
		assertTrue(panel.isEmpty());
		// After clear no item is highlighted, so the selected value is -1.
		assertEquals(-1, panel.getSelectedValue());
	}

	@Test
	public void addItemAndAddSpritePlaceTheirItemsInThePanel()
	{
		TextPanel panel = new TextPanel((short) 10, (short) 20, (short) 100, (short) 100, false, false);
		panel.addItem(new TextItem("item", (short) 3, (short) 4, Fonts.body, 0));
		panel.addSprite(ImageCatalog.findId("icon"), (short) 50, (short) 30, true);
		// Positions are relative to the panel's corner: 3,4 becomes 13,24 and 50,30 becomes 60,50,
		// the sprite drawn twice as bold.
		assertEquals("item 13,24 image 60,50 image 61,50 ", paint(panel));
	}

	@Test
	public void nestedPanelIsDrawnAsAnItemAndLogsItsErrors()
	{
		TextPanel outer = new TextPanel((short) 10, (short) 20, (short) 100, (short) 100, false, false);
		TextPanel inner = new TextPanel((short) 0, (short) 0, (short) 80, (short) 40, false, false);
		outer.addItem(inner);
		// Text added after nesting still shows, drawn at the inner panel's place within outer:
		// 10,25.
		inner.addText("inside", Fonts.body, false, 0);
		assertEquals("inside 10,25 ", paint(outer));

		// An element whose draw throws; painting outer logs the exception instead of letting it
		// escape.
		inner.addItem(new TextElement()
		{
			public short getWidth()
			{
				return 1;
			}

			public short getHeight()
			{
				return 1;
			}

			public void draw(Graphics g, short offsetX, short offsetY, byte mode)
			{
				throw new IllegalStateException("broken");
			}
		});
		ByteArrayOutputStream out = this.captureConsole();
		paint(outer);
		assertTrue(out.toString().indexOf("IllegalStateException: broken") >= 0);
	}

	@Test
	public void popupFillsTheScreenAreaWithAPanelOfItsWrappedContent()
	{
		// A 176 by 200 screen gives the area 10,10,156,180.
		Screen.setSize(176, 200);
		PopupWindow popup = new PopupWindow((byte) 0, "Title", "content long enough to wrap over more than one line of the popup", null, 7);
		// The popup is centred, with equal margins on both sides horizontally and vertically.
		assertEquals(176, 2 * popup.x + popup.width);
		assertEquals(200, 2 * popup.y + popup.height);
		// The content panel sits 10 right of and 30 below the area's corner, 15 narrower and 45
		// shorter than the area.
		assertEquals(Screen.areaX() + 10, popup.panel.getX());
		assertEquals(Screen.areaY() + 30, popup.panel.getY());
		assertEquals(Screen.areaWidth() - 15, popup.panel.getViewWidth());
		assertEquals(Screen.areaHeight() - 45, popup.panel.getViewHeight());
		// The content wraps, so a second item exists, and every item is more than 4 pixels
		// narrower than the view.
		assertTrue(popup.panel.hasItem((byte) 1));
		for (int index = 0; popup.panel.getItem(index) != null; ++index)
		{
			assertTrue(popup.panel.getItem(index).getWidth() < popup.panel.getViewWidth() - 4);
		}

		// With an empty title the panel rises to 15 below the area's top.
		assertEquals(Screen.areaY() + 15, new PopupWindow((byte) 0, "", "content", null, 0).panel.getY());
	}

	@Test
	public void borderedPanelMakesEveryItemWithAValueSelectable()
	{
		// The seventh argument true makes any item with a non-zero value selectable without \f7,
		// while x placement, auto-scroll and the marquee still work.
		TextPanel panel = new TextPanel((short) 10, (short) 0, (short) 100, (short) 100, true, false, true);
		panel.addText("\\id1 one\n\\id0 none\n\\id2 two", Fonts.body, false, 0);
		assertEquals(10, panel.getItem(0).getX());
		assertEquals(1, panel.getSelectedValue());
		panel.scrollDown();
		assertEquals(2, panel.getSelectedValue());

		TextPanel ticker = new TextPanel((short) 0, (short) 0, (short) 100, (short) 30, true, false, true);
		ticker.addText("one\ntwo\nthree\nfour\nfive", Fonts.body, false, 0);
		for (int tick = 0; tick < 30; ++tick)
		{
			paint(ticker);
		}

		assertTrue(ticker.getScrollOffset() > 0);

		TextPanel marquee = new TextPanel((short) 0, (short) 0, (short) 50, (short) 20, false, true, true);
		marquee.addItem(new TextItem("a marquee text wider than its panel", (short) 0, (short) 0, Fonts.body, 0));
		assertEquals("a marquee text wider than its panel 0,0 ", paint(marquee));
		assertEquals("a marquee text wider than its panel -1,0 ", paint(marquee));
	}

	// a Graphics that writes down what is drawn, where, and in what colour
	private static final class RecordingGraphics extends Graphics
	{
		/**
		 * What was drawn, in order: text then x,y; rect with colour and bounds; image with x,y.
		 */
		private final StringBuffer log = new StringBuffer();
		/**
		 * The clip in force at the last drawString, to check the clip paint sets while drawing.
		 */
		private String clipAtDraw;
		private int color;
		private int clipX;
		private int clipY;
		private int clipWidth;
		private int clipHeight;

		public void setColor(int color)
		{
			this.color = color;
		}

		public int getColor()
		{
			return this.color;
		}

		public void setClip(int x, int y, int width, int height)
		{
			this.clipX = x;
			this.clipY = y;
			this.clipWidth = width;
			this.clipHeight = height;
		}

		public int getClipX()
		{
			return this.clipX;
		}

		public int getClipY()
		{
			return this.clipY;
		}

		public int getClipWidth()
		{
			return this.clipWidth;
		}

		public int getClipHeight()
		{
			return this.clipHeight;
		}

		/**
		 * Fonts do not change the log, so setting one does nothing.
		 */
		public void setFont(Font font)
		{
		}

		private String clip()
		{
			return this.clipX + "," + this.clipY + "," + this.clipWidth + "," + this.clipHeight;
		}

		public void drawString(String text, int x, int y, int anchor)
		{
			this.clipAtDraw = this.clip();
			this.log.append(text).append(' ').append(x).append(',').append(y).append(' ');
		}

		public void drawRect(int x, int y, int width, int height)
		{
			this.log.append("rect #").append(Integer.toHexString(this.color)).append(' ').append(x).append(',').append(y).append(',').append(width).append(',').append(height).append(' ');
		}

		public void drawImage(Image image, int x, int y, int anchor)
		{
			this.log.append("image ").append(x).append(',').append(y).append(' ');
		}
	}
}
