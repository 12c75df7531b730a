/*
 * Renders a vertical menu of IndexedText items and turns key presses into cursor moves or commands
 * for a MenuController. A titled menu draws a framed panel with the selected row highlighted and a
 * cursor marker, while an untitled menu draws only the background and the marker. The listener may
 * change selected while it handles a command; that change triggers a sound, and onShow later uses
 * selected to restore the cursor. Untitled menus also start music when shown and may stop it when
 * hidden.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends BaseScreen {

	protected Vector items;

	private String title;

	private final BitmapFont titleFont = AssetLoader.fontSecond;

	private BitmapFont itemFont = AssetLoader.fontFirst;

	private static Image selectorImage = AssetLoader.selectorBig;

	private int cursor = 0;

	private MenuController listener;

	private int x = AssetLoader.topMargin;

	private int y = AssetLoader.bottomMargin;

	private int interval = AssetLoader.borderWidth;

	/**
	 * Not a size limit: addItem never checks it, and it is sent as the first argument of every
	 * handleCommand call.
	 */
	private int capacity;

	/**
	 * Index of the highlighted item, -1 when none; it is set from outside, for example by the
	 * listener.
	 */
	protected int selected = -1;

	/**
	 * -1 means the title width has not been measured yet.
	 */
	private int titleWidth = -1;

	private boolean hidden = false;

	public ListMenu(int capacity) {
		this.capacity = capacity;
		this.items = new Vector(5);
	}

	
	public ListMenu(String title, int capacity) {
		this(capacity);
		this.title = title;		
	}
	
	public final void drawScreen() {
		canvas.setColor(0);
		canvas.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int width = backgroundImage.getWidth();
		int h = titleFont.getCharHeight();
		// Untitled menus show only the background and the cursor marker, which moves down one row
		// height plus interval per cursor step.
		if (title == null) {
			int itemY = AssetLoader.fadeStep + h + this.cursor
					* (this.interval + h);

			int selectorY = itemY - selectorImage.getHeight() - 3;

			canvas.drawImage(selectorImage, AssetLoader.screenBottom
					- selectorImage.getWidth() - 2, selectorY, Graphics.TOP
					| Graphics.LEFT);
			return;
		}
		int panelWidth = AssetLoader.bottomBarY - x;
		// Measures the title once and caches it, since the title is fixed after construction.
		if (titleWidth == -1) {
			titleWidth = itemFont.stringWidth(title);
		}

		// Centers the title: with width 176 and titleWidth 60 it starts at x 58.
		int titleX = (width - titleWidth) >> 1;
		int titleY = y - itemFont.getCharHeight() - 10;
		itemFont.drawStringFast(canvas, titleX, titleY, title);

		int count = items.size();
		int itemY = y;
		// Panel height covers every row; for 4 items, h 12 and interval 2 it is 56.
		int panelH = count * (h + interval);

		canvas.tileImage(x + 1, itemY + 1, panelWidth - 1, panelH - 1,
				AssetLoader.menuBackground);
		canvas.setColor(AssetLoader.accentColor);
		canvas.drawLine(AssetLoader.brownColor, itemY, AssetLoader.brownColor,
				itemY + panelH);
		itemY = y;

		int tx = x + 10;

		canvas.setColor(0);
		for (int i = 0; i < count; i++) {
			IndexedText item = (IndexedText) (items.elementAt(i));

			int ly = itemY + h;
			if (i == selected) {
				canvas.setColor(0xFFFF00);
				canvas.fillRect(x, itemY, panelWidth - 1, titleFont
						.getCharHeight());
			}
			if (i != selected) {
				titleFont.drawStringFast(canvas, tx, itemY, item.text);
			} else {
				AssetLoader.fontSelectedMenu.drawStringFast(canvas, tx,
						itemY, item.text);
			}
			if (i == cursor && selectorImage != null) {
				// Centers the marker vertically inside the row.
				int selectorY = itemY
						+ ((h - selectorImage.getHeight()) >> 1);
				canvas.drawImage(selectorImage, x + panelWidth
						- selectorImage.getWidth() - 2, selectorY,
						Graphics.TOP | Graphics.LEFT);
			}
			if (title == null) {
				canvas.setColor(0);
				canvas.drawLine(x, ly, tx + panelWidth
						- selectorImage.getWidth(), ly);
			}
			itemY += interval + titleFont.getCharHeight();
		}
		itemY = y;
		int panelX = x;
		canvas.setColor(0);
		canvas.drawRect(panelX, itemY, panelWidth, panelH);
	}

	/**
	 * 
	 * @param item
	 */
	public final void addItem(IndexedText item) {
		items.addElement(item);
	}

	/**
	 * Moves the cursor or passes the chosen item to the listener.
	 */
	protected final void onKeyPressed(int i) {
		GameCanvas c = GameCanvas.getInstance();
		int action = c.getGameAction(i);
		// Soft keys are ignored here and cause no repaint.
		if (i == SoftKeys.leftKey || i == SoftKeys.rightKey) {
		} else {
			switch (action) {
			case Canvas.UP: {
				if (cursor > 0) {
					cursor--;
				}
			}
				break;
			case Canvas.DOWN: {
				// Keeps the cursor within 0..size-1.
				if (cursor < items.size() - 1) {
					cursor++;
				}
			}
				break;
			case Canvas.FIRE: {
				if (listener != null) {
					// Remembers selected so that a change made by the listener during
					// handleCommand can be detected and answered with a sound.
					int oldSelected = selected;
					IndexedText item = (IndexedText) (items
							.elementAt(cursor));
					listener.handleCommand(capacity, item.number);
					if (oldSelected != selected) {
						AssetLoader.playSound(5);
					}
				}
			}
				break;
			}
			GameCanvas.requestRepaint();
			return;
		}
	}

	/**
	 * Called for key repeats (GameCanvas.keyRepeated), so a held key repeats the press.
	 */
	protected final void onKeyReleased(int i) {
		onKeyPressed(i);
	}

	/**
	 * Set menu listener
	 * 
	 * @param l
	 */
	public final void setListener(MenuController l) {
		this.listener = l;
	}

	/**
	 * Restores the cursor position and starts the music or sound of this
	 * menu.
	 */
	public final void onShow() {
		// Returning to the menu puts the cursor on the selected item; without one, titled menus
		// restart at the top while untitled ones keep the last cursor.
		if (selected != -1) {
			cursor = selected;
		} else {
			if (title != null) {
				cursor = 0;
			}
		}
		if (title == null) {
			AssetLoader.playMusic();
		} else {
			AssetLoader.playSound(3);
		}
	}

	public final void onHide() {
		// Music stops only for untitled menus and only when hints are enabled.
		if (GameSave.isHintsEnabled() && title == null) {
			AssetLoader.stopMusic();
		}
	}
}
