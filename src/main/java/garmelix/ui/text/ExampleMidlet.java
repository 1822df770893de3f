/*
 * Runs a demo screen of three text panels: a main panel with markup, selectable items and an
 * image, a two-line auto-scrolling ticker, and a one-line sideways marquee. startApp builds one
 * ExampleCanvas and a timer that asks it to repaint every 100 ms, and each paint draws the three
 * panels and then any open popup over them. Key and pointer presses go to the main panel's
 * selection and scrolling, drags go to the ticker's hover state.
 */
package garmelix.ui.text;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import garmelix.ImageCatalog;
import garmelix.ui.text.items.TextItem;

/**
 * The example: a phone program's part around the text panels. UP and DOWN move through the items,
 * FIRE opens and closes a popup of the selected one, a press selects, a drag over the ticker stops it.
 */
public final class ExampleMidlet extends MIDlet
{
	private final Timer timer = new Timer();
	private ExampleCanvas canvas;

	// startApp runs again on each resume: the canvas, its panels and its repaint task are made once
	protected void startApp()
	{
		if (this.canvas == null)
		{
			// A final local, so the anonymous TimerTask can capture it.
			final ExampleCanvas canvas = new ExampleCanvas();
			this.canvas = canvas;
			// Runs first after 100 ms, then every 100 ms; these steady repaints are what move the
			// ticker and marquee, which advance once per paint.
			this.timer.schedule(new TimerTask()
			{
				public void run()
				{
					canvas.repaint();
				}
			}, 100, 100);
		}

		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// Cancelling stops the timer, so no further repaint runs are scheduled on the canvas.
		this.timer.cancel();
	}

	private static final class ExampleCanvas extends Canvas
	{
		private final TextPanel main;
		private final TextPanel ticker;
		private final TextPanel marquee;
		private PopupWindow popup;

		ExampleCanvas()
		{
			int width = this.getWidth();
			int height = this.getHeight();
			// With a 200-pixel-tall screen and lineHeight 14, the main panel spans y 4 to 124, the
			// ticker 142 to 170 and the marquee 178 to 192.
			short lineHeight = (short) (Fonts.body.height + 2);
			// Set before any PopupWindow is made, since a popup takes its size from Screen's area.
			Screen.setSize(width, height);
			this.main = new TextPanel((short) 4, (short) 4, (short) (width - 8), (short) (height - 24 - 4 * lineHeight), false, false);
			this.main.addText("Welcome to the garmelix text panel: this paragraph is long enough to wrap at the panel's width."
					+ "\n\f0White \f1red \f2green\n\f3blue \f4yellow \f5pink"
					+ "\n\f7\\id1 First item\n\\id2 Second item\n\\id3 Third item"
					+ "\n\f6\\id0 \\img=icon after an image\n\\a=1Centred line", Fonts.body, false, 0);
			this.main.addText("\\id9 A link line", Fonts.link, false, 0);
			// Placed at totalHeight, just below the text laid out so far; true draws it bold, a
			// second time one pixel to the right.
			this.main.addSprite(ImageCatalog.findId("icon"), (short) 0, (short) this.main.totalHeight, true);
			this.main.addText("\\a=2Right-aligned line\n\f7\\id4 Fourth item\n\\id5 Fifth item\n\\id6 Last item", Fonts.body, false, 0);
			this.ticker = new TextPanel((short) 4, (short) (height - 16 - 3 * lineHeight), (short) (width - 8), (short) (2 * lineHeight), true, false);
			this.ticker.addText("\f2Ticker line one\nTicker line two\nTicker line three\nTicker line four\nTicker line five", Fonts.body, false, 0);
			this.marquee = new TextPanel((short) 4, (short) (height - 8 - lineHeight), (short) (width - 8), lineHeight, false, true);
			this.marquee.addItem(new TextItem("A marquee row, wider than its panel, that moves sideways and starts again", (short) 0, (short) 0, Fonts.code4, 0));
		}

		protected void paint(Graphics g)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			this.main.paint(g, (byte) 0);
			this.ticker.paint(g, (byte) 0);
			this.marquee.paint(g, (byte) 0);
			if (this.popup != null)
			{
				g.setColor(0x202040);
				g.fillRect(this.popup.x, this.popup.y, this.popup.width, this.popup.height);
				g.setColor(0xFFFFFF);
				g.drawRect(this.popup.x, this.popup.y, this.popup.width, this.popup.height);
				this.popup.font.drawString(g, this.popup.title, this.popup.x + 10, this.popup.y + 8);
				this.popup.panel.paint(g, (byte) 0);
			}
		}

		protected void keyPressed(int keyCode)
		{
			int action = this.getGameAction(keyCode);
			// An open popup is checked first, so FIRE closes it rather than opening another.
			if (action == FIRE && this.popup != null)
			{
				this.popup = null;
			}
			else if (action == FIRE)
			{
				this.popup = new PopupWindow((byte) 0, this.selectedText(), "Selected value: " + this.main.getSelectedValue(), null, 0);
			}
			else if (action == UP)
			{
				this.main.scrollUp();
			}
			else if (action == DOWN)
			{
				this.main.scrollDown();
			}

			this.repaint();
		}

		// the text of the highlighted item, which the main panel draws with a border
		private String selectedText()
		{
			// getItem gives null past the last item, which ends the loop; with no bordered item
			// the title is empty.
			for (int index = 0; this.main.getItem(index) != null; ++index)
			{
				if (this.main.getItem(index).borderWidth > 0)
				{
					return this.main.getItem(index).getText();
				}
			}

			return "";
		}

		protected void pointerPressed(int x, int y)
		{
			// Only y is used; a press on a line without a selectable item leaves the selection as
			// it was.
			this.main.selectAt(y);
			this.repaint();
		}

		protected void pointerDragged(int x, int y)
		{
			// Hover inside the ticker stops its auto-scroll; only drags reach it, a plain press
			// does not.
			this.ticker.updateHover(x, y);
		}
	}
}
