/*
 * Lays out markup-tagged text, images and sprites as TextElement items inside a clipped rectangle,
 * scrolls them, and tracks one highlighted selection. wrapText splits input at markup codes and
 * breaks it into rows that fit the width. addText places those rows below existing content or
 * inserts them at the front, and addItem converts them to screen coordinates and grows the content
 * extents. paint draws only items near the view, offset by the scroll values, then advances the
 * auto-scroll or horizontal marquee state once per call. scrollUp and scrollDown move the
 * highlight to a neighbouring selectable item when it is fully visible, and scroll one step
 * otherwise.
 */
package garmelix.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import garmelix.ui.text.items.ImageItem;
import garmelix.ui.text.items.SpriteItem;
import garmelix.ui.text.items.TextItem;
import garmelix.core.BitmapFont;
import garmelix.ImageCatalog;

/**
 * text box.
 * 
 * 
 */
public final class TextPanel extends TextElement
{
	/**
	 * An item drawn in either of these fonts counts as selectable. Adding one clears
	 * allSelectable, so from then on only such items can be picked.
	 */
	private static BitmapFont selectableFont;
	private static BitmapFont linkFont;
	/**
	 * Rectangle passed to drawBorder at the end of paint. This class never assigns it beyond its
	 * initial zeros.
	 */
	public int left = 0;
	public int top = 0;
	public int boxWidth = 0;
	public int boxHeight = 0;
	private short width;
	private short height;
	private boolean autoScroll;
	private boolean scrolling;
	/**
	 * Indexed by the digit after a \f code in wrapText, so \f0 to \f7 select these entries, and
	 * the digits 8 and 9 fall outside the array.
	 */
	private static BitmapFont[] palette = {
			Fonts.code0,
			Fonts.code1,
			Fonts.code2,
			Fonts.code3,
			Fonts.code4,
			Fonts.code5,
			Fonts.body,
			Fonts.selectable };
	/**
	 * Pixels moved per scroll step: a sixth of the code1 font height, but at least 1 so a small
	 * font still scrolls.
	 */
	private static final int scrollStep = Math.max(1, Fonts.code1.height / 6);
	/**
	 * Offsets subtracted from every item position when drawing. scrollX drives the horizontal
	 * marquee and scrollY the vertical scroll.
	 */
	private short scrollX;
	private short scrollY;
	/**
	 * Counts paint calls while scrolling is held at the end of the content, before it jumps back
	 * to the start.
	 */
	private short animTick = 0;
	private byte lineSpacing = 2;
	private Vector items;
	private int contentWidth;
	private int contentHeight;
	/**
	 * Paint calls to wait at the top before auto-scroll starts moving. It is reset to 20 after
	 * each return to the top and by clear.
	 */
	private byte pauseTicks = 20;
	/**
	 * Bottom of the laid-out content relative to the panel top. isEndInView and clampScroll use
	 * it, and appended text is placed at this offset.
	 */
	public int totalHeight;
	/**
	 * While true, any item with a positive value can take the highlight, not only items in the
	 * selectable or link font.
	 */
	private boolean allSelectable = false;
	/**
	 * Index in items of the highlighted element, or -1 for none. Inserting ahead of it shifts it
	 * up by one.
	 */
	private int selectedIndex = -1;
	private boolean hovered;

	/**
	 * Like the six-argument constructor, but starts with allSelectable set, which lasts until a
	 * selectable-font or link-font item is added.
	 */
	public TextPanel(short x, short y, short width, short height, boolean autoScroll, boolean scrolling, boolean border)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.autoScroll = autoScroll;
		this.scrollX = 0;
		this.scrollY = 0;
		this.scrolling = scrolling;
		this.allSelectable = true;
		this.items = new Vector();
		if (!allSelectable)
		{
			this.autoScroll = true;
		}
	}

	public TextPanel(short x, short y, short width, short height, boolean autoScroll, boolean scrolling)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.autoScroll = autoScroll;
		this.scrollX = 0;
		this.scrollY = 0;
		this.scrolling = scrolling;
		this.items = new Vector();
	}

	public final void paint(Graphics g, byte mode)
	{
		if (g != null && this.items != null)
		{
			// The caller's clip is saved so it can be restored after drawing inside the panel's
			// clip, which is widened by 5 px on the left and right.
			short clipX = (short) Screen.getClipX(g);
			short clipY = (short) Screen.getClipY(g);
			short clipWidth = (short) Screen.getClipWidth(g);
			short clipHeight = (short) Screen.getClipHeight(g);
			Screen.setClip(g, this.getX() - 5, this.getY(), width + 10, height);
			TextElement element;
			for (int index = 0; index < this.items.size(); ++index)
			{
				element = (TextElement) this.items.elementAt(index);
				// Items are culled: only those whose scrolled box overlaps the view, grown by 5 px
				// on each side, are drawn.
				if (element.x - scrollX <= this.getX() + this.width + 5 && element.x - scrollX + element.getWidth() >= this.getX() - 5 && element.y - scrollY <= this.getY() + this.height + 5 && element.y - scrollY + element.getHeight() >= this.getY() - 5)
				{
					if (element.align == 0)
					{
						element.draw(g, scrollX, scrollY, mode);
					}

					// For alignments 1 and 2 the x offset is minus half or minus the full panel
					// width, with centre or RIGHT anchors, and scrollX is not applied.
					if (element.align == 1)
					{
						element.draw(g, (short) (-this.width / 2), this.scrollY, (byte) (mode | Graphics.HCENTER | Graphics.VCENTER));
					}

					if (element.align == 2)
					{
						element.draw(g, (short) (-this.width), this.scrollY, (byte) (mode | Graphics.RIGHT));
					}
				}
			}

			// Auto-scroll cycle, one step per paint call: wait pauseTicks calls at the top, then
			// call scrollDown until the end is in view, hold about 20 calls, and jump back to
			// scrollY 0. Example: content 100 high, view 60, step 2: scrolling stops at scrollY
			// 40, because 100 - 40 is not above 60.
			if (this.autoScroll)
			{
				if (this.isEndInView())
				{
					if (this.animTick < 20)
					{
						++this.animTick;
					}
					else
					{
						this.scrollY = 0;
						this.animTick = 0;
						this.pauseTicks = 20;
					}
				}
				else if (this.scrollY == 0 && this.pauseTicks > 0)
				{
					--this.pauseTicks;
				}
				else
				{
					this.scrollDown();
				}
			}
			else if (this.scrolling)
			{
				// Marquee: scrollX grows by 1 per call while animTick is 0. Once scrollX + width +
				// 10 reaches contentWidth, animTick starts counting, and the else branch resets
				// scrollX to 0 after about 10 more calls.
				if (this.animTick == 0)
				{
					++this.scrollX;
					if (this.scrollX + this.width + 10 >= this.contentWidth)
					{
						if (this.animTick < 10)
						{
							++this.animTick;
						}
						else
						{
							this.scrollX = 0;
							this.animTick = 0;
						}
					}
				}
				else
				{
					++this.animTick;
					if (this.animTick > 10)
					{
						this.animTick = 0;
						this.scrollX = 0;
					}
				}
			}

			// The border is drawn after the items, while the panel clip is still in effect.
			this.drawBorder(g, left, top, boxWidth, boxHeight);
			Screen.setClip(g, clipX, clipY, clipWidth, clipHeight);
			return;
		}

	}

	/**
	 * When no earlier selectable item exists, this keeps scrolling up until item 0 is fully
	 * visible.
	 */
	public final void scrollUp()
	{
		int index;
		if ((index = this.findSelectable(this.selectedIndex, false)) >= 0)
		{
			// findSelectable searching backwards succeeds only when selectedIndex is above 0, so
			// the unhighlight below reaches a valid item.
			if (this.isFullyVisible(index))
			{
				((TextElement) this.items.elementAt(this.selectedIndex)).unhighlight();
				TextElement target = (TextElement) this.items.elementAt(index);
				target.highlight(0xFFF200, 2);
				this.selectedIndex = index;
				return;
			}

			this.scrollY -= scrollStep;
		}
		else if (!this.isFullyVisible(0))
		{
			this.scrollY -= scrollStep;
		}

	}

	/**
	 * Returns the nearest index after (forward) or before start whose item is selectable and has a
	 * positive value, or -1 if there is none. The start position itself is skipped, and a negative
	 * start is clamped to 0 before scanning.
	 */
	private int findSelectable(int start, boolean forward)
	{
		TextElement element;
		// A forward search needs start below the last index, and a backward search needs start
		// above 0; otherwise there is nowhere to move.
		if (this.items != null && (start < this.items.size() - 1 || !forward) && (start > 0 || forward))
		{
			int step = forward ? 1 : -1;
			if (start < 0)
			{
				start = 0;
			}

			// The loop condition keeps index within 0 to size - 1 in whichever direction is
			// searched.
			for (int index = start; index < this.items.size() && forward || index >= 0 && !forward; index += step)
			{
				element = (TextElement) this.items.elementAt(index);
				if ((this.allSelectable || element.matches(selectableFont) || element.matches(linkFont)) && element.getValue() > 0 && index != start)
				{
					return index;
				}
			}

			return -1;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * With no selectable item ahead, this scrolls down only until the end of the content is in
	 * view.
	 */
	public final void scrollDown()
	{
		int index;
		if ((index = this.findSelectable(this.selectedIndex, true)) >= 0)
		{
			if (this.isFullyVisible(index))
			{
				// selectedIndex is -1 before anything has been highlighted.
				if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size())
				{
					((TextElement) this.items.elementAt(this.selectedIndex)).unhighlight();
				}

				TextElement target = (TextElement) this.items.elementAt(index);
				target.highlight(0xFFF200, 2);
				this.selectedIndex = index;
				return;
			}

			this.scrollY += scrollStep;
		}
		else if (!this.isEndInView())
		{
			this.scrollY += scrollStep;
		}

	}

	/**
	 * Draws the panel as an item nested in another panel. y is shifted up by the parent's vertical
	 * scroll for this call and restored afterwards, so the stored coordinates do not drift.
	 * offsetX is not applied.
	 */
	public final void draw(Graphics g, short offsetX, short offsetY, byte mode)
	{
		short savedX = this.x;
		short savedY = this.y;
		this.y = (short) (this.y - offsetY);

		try
		{
			// Mode 0 carries no override, so the panel's own state byte is passed on.
			if (mode == 0)
			{
				this.paint(g, this.state);
			}
			else
			{
				this.paint(g, mode);
			}
		}
		catch (Exception error)
		{
			// The error is logged and swallowed so that one failing panel does not abort the
			// caller's paint; x and y are still restored below.
			garmelix.debug.Log.print(new StringBuffer("TextPanel.draw()").append(error.toString()).toString());
		}

		this.x = savedX;
		this.y = savedY;
	}

	// true once the remaining content fits within the view
	private boolean isEndInView()
	{
		// Example: totalHeight 100, scrollY 40, height 60 gives 60, which is not above 60, so the
		// end counts as in view.
		if (this.totalHeight - this.scrollY > height)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public final short getHeight()
	{
		return this.height;
	}

	public final short getWidth()
	{
		return this.width;
	}

	/**
	 * Works in two passes. The first cuts text into raw segments that each begin with at most one
	 * markup code. The second applies the codes and wraps each segment to width, producing
	 * TextItems and ImageItems whose y is relative to the first row.
	 */
	private static Vector wrapText(String text, BitmapFont font, short x, short width, byte lineSpacing)
	{
		Vector rawLines = new Vector();
		Vector result = new Vector();
		String tagPrefix = "";
		// split the text into segments that each start at a markup code:
		// \n new line, \f<digit> font, \id<number> item id, \img=<name> image, \a=<digit> alignment
		while (text.length() > 0)
		{
			if (text.startsWith("\r"))
			{
				text = text.substring(1);
			}

			if (text.startsWith("\n"))
			{
				tagPrefix = "\n";
			}
			else if (text.startsWith("\f"))
			{
				tagPrefix = "\f";
			}
			else if (text.startsWith("\\id"))
			{
				tagPrefix = "\\id";
			}
			else if (text.startsWith("\\img="))
			{
				tagPrefix = "\\img=";
			}
			else if (text.startsWith("\\a="))
			{
				tagPrefix = "\\a=";
			}

			// The code is stripped here and tagPrefix is put back in front of the segment text
			// below, so each raw segment starts with its own code.
			if (tagPrefix.length() > 0)
			{
				String saved = tagPrefix;
				int tagLength = 0;
				// \f and \n are one character long, \id and \a= three, \img= five. The digits or
				// name that follow stay in the text.
				if (!tagPrefix.equals("\f") && !saved.equals("\n"))
				{
					if (saved.equals("\\id"))
					{
						tagLength = 3;
					}
					else if (saved.equals("\\img="))
					{
						tagLength = 5;
					}
					else if (saved.equals("\\a="))
					{
						tagLength = 3;
					}
				}
				else
				{
					tagLength = 1;
				}

				text = text.substring(tagLength);
			}

			int nextTag;
			// Each check replaces nextTag when that code occurs before the current candidate.
			// Example: for "hi\f1x\ny" the newline is at 5 and \f at 2, so nextTag becomes 2.
			if ((nextTag = text.indexOf("\n")) < 0 || text.indexOf("\f") < nextTag && text.indexOf("\f") >= 0)
			{
				nextTag = text.indexOf("\f");
			}

			if (nextTag < 0 || text.indexOf("\\id") < nextTag && text.indexOf("\\id") >= 0)
			{
				nextTag = text.indexOf("\\id");
			}

			if (nextTag < 0 || text.indexOf("\\img=") < nextTag && text.indexOf("\\img=") >= 0)
			{
				nextTag = text.indexOf("\\img=");
			}

			if (nextTag < 0 || text.indexOf("\\a=") < nextTag && text.indexOf("\\a=") >= 0)
			{
				nextTag = text.indexOf("\\a=");
			}

			// No further code remains, so the rest is the last segment.
			if (nextTag < 0)
			{
				rawLines.addElement(new StringBuffer().append(tagPrefix).append(text).toString());
				text = "";
				continue;
			}

			rawLines.addElement(new StringBuffer().append(tagPrefix).append(text.substring(0, nextTag)).toString());
			text = text.substring(nextTag);
		}

		int itemId = 0;
		short cursorX = x;
		short yOffset = 0;
		int alignment = 0;

		// rawLines can grow inside this loop: wrapping inserts a new-line marker and the leftover
		// text right after the current segment, and they are processed next.
		for (int lineIndex = 0; lineIndex < rawLines.size(); ++lineIndex)
		{
			boolean newLine = false;
			String line = rawLines.elementAt(lineIndex).toString();
			String imageName = null;
			// \id and \img= take their argument up to the first space. A space is appended when
			// none exists, so the substring bounds below stay valid.
			if ((line.startsWith("\\id") || line.startsWith("\\img=")) && line.indexOf(" ") < 0)
			{
				line = new StringBuffer().append(line).append(" ").toString();
			}

			// A new line resets the cursor to the indent and the alignment to left. The y advance
			// happens further down, after wrapping, using the font in effect at that point.
			if (line.startsWith("\n"))
			{
				line = line.substring(1);
				newLine = true;
				cursorX = x;
				alignment = 0;
			}
			else if (line.startsWith("\f"))
			{
				// The chosen font stays in effect for every later segment and also sets the row
				// advance.
				String code = line.substring(1, 2);
				font = palette[Integer.parseInt(code)];
				line = line.substring(2);
			}

			else if (line.startsWith("\\id"))
			{
				try
				{
					// If the id cannot be parsed, the error is logged and the segment keeps its
					// \id prefix as text. The last parsed id applies to every later TextItem.
					itemId = Integer.parseInt(line.substring(3, line.indexOf(" ")));
					line = line.substring(line.indexOf(" ") + 1);
				}
				catch (Exception error)
				{
					garmelix.debug.Log.print(error.getMessage());
				}
			}

			else if (line.startsWith("\\img="))
			{
				imageName = line.substring(5, line.indexOf(" "));
				line = line.substring(line.indexOf(" ") + 1);
			}

			else if (line.startsWith("\\a="))
			{
				// The alignment is a single digit and applies to the following TextItems until the
				// next new line.
				alignment = Integer.parseInt(line.substring(3, 4));
				line = line.substring(4);
			}

			// Wraps once the segment reaches width - 4. If the first word fits, whole words are
			// taken; otherwise the segment is cut character by character.
			if (cursorX + font.stringWidth(line) >= width - 4)
			{
				String word;
				String rest = line.trim();
				line = "";
				boolean split = false;
				word = rest.substring(0, rest.indexOf(" ") + 1);
				if (cursorX + font.stringWidth(word) < width - 4 && rest.indexOf(" ") >= 0)
				{
					// headWidth is the width already accepted into line. The loop stops at the
					// first word that would overflow or when no spaces remain, so a final word
					// with no trailing space always stays in rest.
					for (int headWidth = 0; split == false && rest.indexOf(" ") >= 0; headWidth = font.stringWidth(line))
					{
						word = rest.substring(0, rest.indexOf(" ") + 1);
						if (cursorX + headWidth + font.stringWidth(word) > width - 4)
						{
							split = true;
						}
						else
						{
							line = new StringBuffer().append(line).append(word).toString();
							rest = rest.substring(rest.indexOf(" ") + 1);
						}
					}
				}
				else
				{
					for (int charIndex = 0; charIndex < rest.length(); ++charIndex)
					{
						// Finds the first prefix reaching the limit and steps back one character
						// if it overshoots, keeping at least one character. Example: limit 50 px,
						// cursor 0, prefixes of 5 and 6 characters measuring 48 and 54 px give a
						// 5-character line.
						if (cursorX + font.stringWidth(rest.substring(0, charIndex)) >= width - 4)
						{
							if (charIndex > 1 && cursorX + font.stringWidth(rest.substring(0, charIndex)) > width - 4)
							{
								--charIndex;
							}

							line = rest.substring(0, charIndex);
							rest = rest.substring(charIndex);
							split = true;
							break;
						}
					}

					// The prefixes measured above never include the last character, so if none
					// reached the limit the whole rest is kept on this line.
					if (split == false)
					{
						line = rest;
						rest = "";
					}
				}

				// The inserted new-line marker makes the leftover text start a new row at the
				// indent.
				rawLines.insertElementAt("\n", lineIndex + 1);
				if (rest.length() > 0)
				{
					rawLines.insertElementAt(rest, lineIndex + 2);
				}
			}

			if (newLine)
			{
				// Rows advance by the current font height plus lineSpacing, for example 12 + 2 =
				// 14 px.
				yOffset += font.height + lineSpacing;
			}

			if (imageName != null)
			{
				short imageId = ImageCatalog.findId(imageName);
				// Text after an image continues on the same row, shifted right by the image width.
				result.addElement(new ImageItem(imageId, cursorX, yOffset));
				cursorX = (short) (cursorX + Screen.imageWidth(imageId));
			}

			if (line.length() > 0)
			{
				result.addElement(new TextItem(line, cursorX, yOffset, font, itemId));
				((TextElement) result.elementAt(result.size() - 1)).align = alignment;
				cursorX = (short) (cursorX + font.stringWidth(line));
			}
		}

		return result;
	}

	/**
	 * Returns the summed height of the new rows, counting each distinct y once, or 0 when text or
	 * font is null or text is empty.
	 */
	public final short addText(String text, BitmapFont font, byte indent, boolean alignBottom, int style)
	{
		if (text != null && !text.equals("") && font != null)
		{
			short addedHeight = 0;
			Vector lines = wrapText(text, font, (short) indent, this.width, this.lineSpacing);
			short rowY = 0;

			for (int index = 0; index < lines.size(); ++index)
			{
				TextItem item = (TextItem) lines.elementAt(index);
				item.style = style;
				boolean newRow = true;
				// Items in the same wrapped row share a y, so a change of y marks a new row. For
				// example, ys of 0, 0 and 14 count as two rows.
				if (index == 0)
				{
					rowY = item.getY();
				}
				else
				{
					if (rowY == item.getY())
					{
						newRow = false;
					}
					else
					{
						newRow = true;
					}
				}

				if (newRow)
				{
					addedHeight = (short) (addedHeight + item.getHeight());
					rowY = item.getY();
				}

				if (!alignBottom)
				{
					// The first content starts 5 px below the panel top; later text is placed at
					// totalHeight, just below the existing content.
					if (this.totalHeight == 0 || this.items.size() == 0)
					{
						this.totalHeight = 5;
					}

					item.y = (short) (item.y + this.totalHeight);
					this.addItem(item);
				}
				else
				{
					// With alignBottom each new item is inserted at its own index, so the batch
					// lands at the front in order. Each new row pushes the older items after it
					// down by its height plus lineSpacing.
					item.y = (short) (item.y + 5);
					if (item != null)
					{
						if (this.items == null)
						{
							this.items = new Vector();
						}

						item.x += this.x;
						item.y += this.y;
						this.items.insertElementAt(item, index);
						// Keeps the highlight on the same element after an insertion ahead of it.
						if (this.selectedIndex >= index)
						{
							++this.selectedIndex;
						}

						if (item.matches(selectableFont) || item.matches(linkFont))
						{
							this.allSelectable = false;
						}

						if (newRow)
						{
							for (int following = index + 1; following < this.items.size(); ++following)
							{
								TextElement shifted = (TextElement) this.items.elementAt(following);
								shifted.y = (short) (shifted.y + item.getHeight() + this.lineSpacing);
								if (this.contentHeight < shifted.y + shifted.getHeight() - this.y)
								{
									this.contentHeight = shifted.y + shifted.getHeight() - this.y;
								}
							}
						}

						if (this.contentWidth < item.x + item.getWidth() - this.x)
						{
							this.contentWidth = item.x + item.getWidth() - this.x;
						}

						if (newRow)
						{
							this.totalHeight += item.getHeight() + this.lineSpacing;
						}
					}
				}
			}

			// For appended text, totalHeight is recomputed from the last new item's bottom, taken
			// relative to the panel, plus lineSpacing.
			TextElement last = (TextElement) lines.lastElement();
			if (!alignBottom)
			{
				this.totalHeight = last.getY() + last.getHeight() - this.getY() + this.lineSpacing;
			}

			return addedHeight;
		}
		else
		{
			return 0;
		}
	}

	public final short addText(String text, BitmapFont font, boolean alignBottom, int style)
	{
		return this.addText(text, font, (byte) 0, alignBottom, style);
	}

	/**
	 * Adds the panel position to the item's panel-relative x and y, so an item must be added only
	 * once. The first selectable item with a positive value is highlighted if nothing is selected
	 * yet, and the content extents grow to cover the item.
	 */
	public final void addItem(TextElement item)
	{
		if (item == null)
		{
			return;
		}

		if (this.items == null)
		{
			this.items = new Vector();
		}

		item.x = (short) (item.x + this.getX());
		item.y = (short) (item.y + this.getY());
		this.items.addElement(item);
		if (item.matches(selectableFont) || item.matches(linkFont))
		{
			this.allSelectable = false;
		}

		if ((this.allSelectable || item.matches(selectableFont) || item.matches(linkFont)) && this.selectedIndex < 0 && item.getValue() > 0)
		{
			this.selectedIndex = this.items.size() - 1;
			item.highlight(0xFFF200, 2);
		}

		if (this.contentHeight < item.y + item.getHeight() - this.getY())
		{
			this.contentHeight = item.y + item.getHeight() - this.getY();
		}

		if (this.contentWidth < item.x + item.getWidth() - this.getX())
		{
			this.contentWidth = item.x + item.getWidth() - this.getX();
		}

	}

	/**
	 * Returns -1 when nothing is selected or the stored index is out of range.
	 */
	public final int getSelectedValue()
	{
		TextElement selected;
		if ((selected = this.getItem(this.selectedIndex)) != null)
		{
			return selected.getValue();
		}
		else
		{
			return -1;
		}
	}

	public final TextElement getItem(int index)
	{
		if (this.items == null)
		{
			return null;
		}
		else if (index >= 0 && index < this.items.size())
		{
			return (TextElement) this.items.elementAt(index);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the bottom-most edge of the items from index up to, but not including, the next
	 * selectable item. index must be in range, because getItem returns null otherwise. Example:
	 * item 3 ends at 40, item 4 at 55, next selectable at 5 gives 55.
	 */
	public final int getSpanEnd(int index)
	{
		if (this.items == null)
		{
			return -1;
		}
		else
		{
			int spanEnd = this.getItem(index).getY() + this.getItem(index).getHeight();
			int nextIndex = this.nextSelectable(index);

			for (int current = index; current < this.items.size(); ++current)
			{
				// nextSelectable returns index itself when no later selectable item exists, and
				// the scan then runs to the end of the list.
				if (current == nextIndex && nextIndex != index)
				{
					return spanEnd;
				}

				if (this.getItem(current) != null)
				{
					int bottom;
					if ((bottom = this.getItem(current).getY() + this.getItem(current).getHeight()) > spanEnd)
					{
						spanEnd = bottom;
					}
				}
			}

			return spanEnd;
		}
	}

	/**
	 * The scan stops at the first item below y, so the result relies on items being stored top to
	 * bottom. Only the font test counts here, not allSelectable or the value; -1 when nothing
	 * qualifies.
	 */
	public final int findLastSelectableBefore(int y)
	{
		int found = -1;

		for (int index = 0; index < this.items.size(); ++index)
		{
			if (((TextElement) this.items.elementAt(index)).getY() > y)
			{
				return found;
			}

			TextElement element;
			if ((element = (TextElement) this.items.elementAt(index)).matches(selectableFont) || element.matches(linkFont))
			{
				found = index;
			}
		}

		return found;
	}

	/**
	 * Because index is a byte, only positions 0 to 127 can be queried.
	 */
	public final boolean hasItem(byte index)
	{
		if (this.items == null)
		{
			return false;
		}
		else if (index >= 0 && index < this.items.size())
		{
			if (this.items.elementAt(index) != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Empties the panel for reuse: restarts the auto-scroll pause and drops the selection and
	 * measured sizes.
	 */
	public final void clear()
	{
		this.pauseTicks = 20;
		this.animTick = 0;
		if (this.items != null)
		{
			this.items.removeAllElements();
		}

		this.contentWidth = 0;
		this.contentHeight = 0;
		this.totalHeight = 0;
		this.selectedIndex = -1;
	}

	public final boolean isEmpty()
	{
		if (this.items == null || this.items.isEmpty())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * x and y are panel-relative; addItem converts them. bold marks the sprite with state 1.
	 */
	public final void addSprite(short imageId, short x, short y, boolean bold)
	{
		TextElement sprite = new SpriteItem(imageId, x, y);
		if (bold)
		{
			sprite.state = 1;
		}

		this.addItem(sprite);
	}

	/**
	 * Returns index unchanged, not -1, when no later item is in the selectable or link font.
	 * Unlike findSelectable, this ignores value and allSelectable.
	 */
	public final int nextSelectable(int index)
	{
		int start = index + 1;
		if (this.items == null)
		{
			return -1;
		}
		else
		{
			for (int current = start; current < this.items.size(); ++current)
			{
				TextElement element;
				if ((element = this.getItem(current)) != null && (element.matches(selectableFont) || element.matches(linkFont)))
				{
					return current;
				}
			}

			return index;
		}
	}

	/**
	 * Returns index unchanged when no earlier item is in the selectable or link font.
	 */
	public final int previousSelectable(int index)
	{
		int start = index - 1;
		if (this.items == null)
		{
			return -1;
		}
		else
		{
			for (int current = start; current >= 0; --current)
			{
				TextElement element;
				if ((element = this.getItem(current)) != null && (element.matches(selectableFont) || element.matches(linkFont)))
				{
					return current;
				}
			}

			return index;
		}
	}

	/**
	 * Horizontally, the same 5 px slack as paint applies. Vertically, the item must lie fully
	 * inside the view, with 2 extra px at the top. Example: panel y 100, scrollY 0, item y 101
	 * fails because 101 - 2 is below 100.
	 */
	private boolean isFullyVisible(int index)
	{
		TextElement element;
		if ((element = this.getItem(index)) == null)
		{
			return false;
		}
		else if (element.x - this.scrollX > this.getX() + this.width + 5)
		{
			return false;
		}
		else if (element.x - this.scrollX + element.getWidth() < this.getX() - 5)
		{
			return false;
		}
		else if (element.y - this.scrollY - 2 < this.getY())
		{
			return false;
		}
		else if (element.y - this.scrollY + element.getHeight() > this.getY() + this.height)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Highlights the first fully visible selectable item whose scrolled vertical span contains y,
	 * testing y only. If none matches, the previous selection, possibly -1, is returned unchanged.
	 */
	public final int selectAt(int y)
	{
		if (this.items != null)
		{
			for (int index = 0; index < this.items.size(); ++index)
			{
				TextElement element = (TextElement) this.items.elementAt(index);
				if (this.allSelectable || element.matches(selectableFont) || element.matches(linkFont))
				{
					if (this.isFullyVisible(index))
					{
						if (y >= element.y - this.scrollY && y <= element.y - this.scrollY + element.getHeight())
						{
							if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size())
							{
								((TextElement) this.items.elementAt(this.selectedIndex)).unhighlight();
							}

							element.highlight(0xFFF200, 2);
							this.selectedIndex = index;
							return this.selectedIndex;
						}
					}
				}
			}
		}

		return this.selectedIndex;
	}

	public final short getScrollOffset()
	{
		return this.scrollY;
	}

	/**
	 * The value is truncated to short and is not range-checked; clampScroll brings it back into
	 * range.
	 */
	public final void setScrollOffset(int offset)
	{
		this.scrollY = (short) offset;
	}

	public final short getViewWidth()
	{
		return this.width;
	}

	public final short getViewHeight()
	{
		return this.height;
	}

	/**
	 * A pointer inside the view, edges included, sets hovered and turns auto-scroll off. Leaving
	 * the view clears hovered only, so auto-scroll stays off.
	 */
	public final void updateHover(int mouseX, int mouseY)
	{
		boolean inside;
		if (mouseX >= this.getX())
		{
			if (mouseX <= this.getX() + this.width && mouseY >= this.getY())
			{
				if (mouseY <= this.getY() + this.height)
				{
					inside = true;
				}
				else
				{
					inside = false;
				}
			}
			else
			{
				inside = false;
			}
		}
		else
		{
			inside = false;
		}

		if (inside)
		{
			this.hovered = true;
			this.autoScroll = false;
		}
		else
		{
			this.hovered = false;
		}

	}

	public final boolean isHovered()
	{
		return this.hovered;
	}

	/**
	 * Keeps scrollY between 0 and totalHeight - height, and content shorter than the view pins it
	 * to 0. Example: totalHeight 100, height 60, scrollY 50 becomes 40.
	 */
	public final void clampScroll()
	{
		if (this.scrollY <= 0 || this.scrollY + this.height >= this.totalHeight)
		{
			if (this.scrollY < 0 || this.totalHeight < this.height)
			{
				this.scrollY = 0;
				return;
			}

			if (this.totalHeight > this.height && this.scrollY + this.height > this.totalHeight)
			{
				this.scrollY = (short) (this.totalHeight - this.height);
			}
		}

	}

	/**
	 * Sets the two fonts that the matches() checks in this class treat as selectable or link
	 * items.
	 */
	static
	{
		selectableFont = Fonts.selectable;
		linkFont = Fonts.link;
	}
}
