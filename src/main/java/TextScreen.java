/*
 * Shows a scrollable page of text whose lines may be centered with a "<cent>" prefix or replaced
 * by an image named after an "img" prefix. setText must run before drawScreen: it sets the text,
 * caches the named images and computes contentHeight and viewHeight, which the drawing and
 * scrolling code rely on. Key presses change scrollOffset within 0..contentHeight - viewHeight.
 * drawScreen shifts every line up by that offset, adds arrows when scrolling is possible and draws
 * a footer.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends BaseScreen {

	private BitmapFont textFont = AssetLoader.fontHelp;

	private String text;

	/**
	 * Left edge of plain text lines; images are drawn 5 pixels further left.
	 */
	private int textX = 5 + 10;

	/**
	 * Number of pixels the content is scrolled up; key handling keeps it within 0..contentHeight -
	 * viewHeight.
	 */
	private int scrollOffset = 0;

	private int scrollbarMargin = 20;
	private int scrollbarTop = 17;
	private int scrollbarSize = 13;

	private int viewHeight;

	private String footer = StringTable.get(43);

	private String title = null;

	private Hashtable images;

	private int contentHeight;

	private boolean active = true;

	public TextScreen() {
		super.backgroundImage = AssetLoader.listImage;
	}

	/**
	 * Draws the visible text lines and images, with scroll arrows when the
	 * content is taller than the view.
	 */
	public final void drawScreen() {
		canvas.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		int yPos = 0;
		// Content starts 10 pixels below the top, matching the 10 that setText adds to
		// contentHeight.
		int y = 10 - scrollOffset;
		int width = AssetLoader.screenHalfWidth;
		int w2 = AssetLoader.screenWidth;

		// Clips to the view only when scrolling is possible, keeping scrolled lines out of the
		// footer area.
		if (contentHeight > viewHeight) {
			canvas.setClip(0, 0, width, viewHeight);
		}

		// Stops at the first line below the view; lines above the view still advance y so that
		// later positions stay correct.
		while (y <= viewHeight && yPos < text.length()) {
			int j = text.indexOf("\n", yPos);
			if (j == -1) {
				j = text.length();
			}
			String s = text.substring(yPos, j);
			if (s.startsWith("<cent>")) {
				String content = s.substring(6);
				String st = content;
				int sw = textFont.stringWidth(st);
				// Lines partly below the view or wholly above it are skipped, not clipped.
				if ((y + textFont.getCharHeight()) > viewHeight
						|| (y + textFont.getCharHeight()) <= 0) {
				} else {
					textFont.drawStringFast(canvas,
							(width - sw) >> 1,
							y, st);
				}
				y += textFont.getCharHeight();
				yPos = j + 1;
			} else if (s.startsWith("img")) {
				String u = s.substring(3);
				Image image = images != null ? (Image) (images.get(u)) : null;
				// Unknown image names draw nothing and take no height, as in setText.
				if (image != null) {
					canvas.drawImage(image, textX - 5, y, Graphics.TOP
							| Graphics.LEFT);
					y += image.getHeight();
				}
				yPos = j + 1;
			} else {
				if (y + textFont.getCharHeight() > viewHeight
						|| (y + textFont.getCharHeight()) <= 0) {
				} else {
					textFont.drawStringFast(canvas, textX, y, s);
				}
				y += textFont.getCharHeight();
				yPos = j + 1;
			}
		}

		if (contentHeight > viewHeight) {
			int x = AssetLoader.screenHalfWidth - scrollbarMargin;
			int yPos1 = scrollbarTop;
			// The up arrow is dimmed at the top, and the down arrow is dimmed at the bottom.
			if (scrollOffset == 0) {
				canvas.setColor(0xBEBEBE);
			} else {
				canvas.setColor(0x3C3C3C);
			}
			canvas.fillTriangle(x, yPos1, x + (scrollbarSize >> 1), yPos1
					- (scrollbarSize >> 1), x + scrollbarSize - 1, yPos1);

			if (scrollOffset == contentHeight - viewHeight) {
				canvas.setColor(0xBEBEBE);
			} else {
				canvas.setColor(0x3C3C3C);
			}
			yPos1 = viewHeight - scrollbarTop;
			canvas.fillTriangle(x, yPos1, x + (scrollbarSize >> 1), yPos1
					+ (scrollbarSize >> 1), x + scrollbarSize - 1, yPos1);
			// Resets the clip before the footer, which lies below viewHeight.
			canvas.setClip(0, 0, width, w2);
		}
		AssetLoader.fontFirst.drawStringFast(canvas, 10,
				AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(),
				footer);
	}

	/**
	 * Sets the text, loads the images it names and measures its height.
	 * 
	 * @param text
	 */
	public final void setText(String text) {
		contentHeight = 0;
		this.text = text;
		int yPos = 0;
		while (yPos < text.length()) {
			int j = text.indexOf("\n", yPos);
			if (j == -1) {
				j = text.length();
			}
			String line = text.substring(yPos, j);
			if (line.startsWith("img")) {
				String s = line.substring(3);
				String u = s;
				Image image = null;
				if ((image = AssetLoader.getImage(u)) != null) {
					if (images == null) {
						images = new Hashtable(2);
					}
					images.put(u, image);
					// Height sums line and image heights; a missing image adds nothing.
					contentHeight += image.getHeight();
				}
			} else {
				contentHeight += textFont.getCharHeight();
			}
			yPos = j + 1;
		}
		contentHeight += 10;
		// Leaves room for the footer: screenWidth 208 and a 12-pixel font give 208 - 18 = 190.
		viewHeight = AssetLoader.screenWidth
				- (int) (AssetLoader.fontFirst.getCharHeight() * 1.5);

	}

	protected final void onKeyPressed(int i) {
		if (!active) {
			return;
		}
		if (i == SoftKeys.leftKey) {
			GameCanvas.getInstance().back();
		} else if (i == SoftKeys.rightKey) {

		} else {

			// Short pages do not scroll.
			if (contentHeight <= viewHeight) {
				return;
			}
			if (GameCanvas.getInstance().getGameAction(i) == Canvas.UP) {
				scrollOffset -= textFont.getCharHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				GameCanvas.requestRepaint();
				return;
			} else if (GameCanvas.getInstance().getGameAction(i) == Canvas.DOWN) {
				// With contentHeight 250, viewHeight 190 and 12-pixel lines, the limit is 60,
				// reached after five presses.
				scrollOffset += textFont.getCharHeight();
				if (scrollOffset > contentHeight - viewHeight) {
					scrollOffset = contentHeight - viewHeight;
				}
				GameCanvas.requestRepaint();
				return;
			}
		}
	}

	/**
	 * Called for key repeats (GameCanvas.keyRepeated), so a held key repeats the press.
	 */
	protected final void onKeyReleased(int i) {
		onKeyPressed(i);
	}

	/**
	 * Resets scrolling and enables key handling.
	 */
	public final void onShow() {
		active = true;
		// Every showing starts at the top.
		scrollOffset = 0;
	}
}
