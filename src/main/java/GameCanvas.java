import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Класс имеет внутреннюю стэк-структуру хранящую экраны.
// Для работы с этим стеком есть методы back, clearToFirst, clearToLast
// Класс является синглтоном.
// Для первоначального создания экземпляра вызовите GameCanvas.init(Display)
// После можно получить экземпляр через GameCanvas.getInstance(), если экземпляра
// не существует, то будет брошена IllegalStateException
public final class GameCanvas
extends Canvas { //класс рисования

	private static GameCanvas instance;
	private Display display;
	private BaseScreen currentScreen;
	private boolean needsRepaint = false;

	/**
	 * The stack is static, and show adds a screen only if it is not already in it, so each screen
	 * object appears at most once.
	 */
	private static Vector screenStack = new Vector();
	private boolean paused = false;

	private static Vector logLines = new Vector();

	private GameCanvas(Display display) {
		super();
		this.display = display;
	}
	public static GameCanvas getInstance() { //канва
		if(instance == null) {
			throw new IllegalStateException("Container has't inited");
		}
		return instance;
	}

	public static void init(Display display) { //инициализация дисплея для рисования
		if(instance == null) {
			instance = new GameCanvas(display);
			instance.setFullScreenMode(true);
		} else {
			throw new IllegalStateException("Container already init");
		}
	}

	/**
	 * lastElement throws on an empty stack, so at least one screen must have been shown first; the
	 * same holds for clearToFirst.
	 */
	public static void clearToLast() { //в стеке остается только последний экран
		Object last = screenStack.lastElement();
		screenStack.removeAllElements();
		screenStack.addElement(last);
	}

	public static void clearToFirst() { //в стеке остается только первый экран
		Object first = screenStack.firstElement();
		screenStack.removeAllElements();
		screenStack.addElement(first);
	}

	public final void back() { //возврат к предыдущему экрану
		if (currentScreen != null) {
			currentScreen.onHide();
		}
		// Переходим к предыдущему экрану
		screenStack.removeElementAt(screenStack.size() - 1);
		currentScreen = (BaseScreen) screenStack.lastElement();

		currentScreen.onShow();
		needsRepaint = true;  //перерисовывание
		((Canvas) getInstance()).repaint();
	}

	public final void show(BaseScreen newScreen) { //показать экран
		if (currentScreen != null) {
			currentScreen.onHide();
		}
		// Showing a screen already on the stack does not move it up, so a later back pops whatever
		// is on top rather than this screen.
		if (!screenStack.contains(newScreen)) {
			screenStack.addElement(newScreen);
		}
		newScreen.onShow();
		currentScreen = newScreen;
		needsRepaint = true;
		((Canvas) getInstance()).repaint();
	}

	protected final void paint(Graphics g) { //рисовалка
		// The full white clear happens only after a screen change; other repaints draw over the
		// previous frame.
		if(needsRepaint) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			needsRepaint = false;
		}
		if (currentScreen != null) {
			currentScreen.paint(g);
			// Exceptions from drawScreen are swallowed so the log overlay below is still drawn.
			try {
				currentScreen.drawScreen();
			} catch (Exception e) {
			}
		}
		// Вывод строк лога поверх экрана
		Font f = Font.getDefaultFont();
		// Only the newest log lines that fit are shown: with a 200 px canvas and a 20 px font, 10
		// lines fit, and with 25 entries drawing starts at index 15.
		int LinesCount = getHeight() / f.getHeight();
		int top = logLines.size() - LinesCount;
		if(top<0)
			top=0;
		g.setColor(0x000000);
		g.setFont(f);
		for(int i=top; i<logLines.size() && i<=top+LinesCount; i++)
			g.drawString((String)logLines.elementAt(i),
					10, (i-top)*f.getHeight(), Graphics.TOP | Graphics.LEFT);
		
	}
	
	public final void refresh() { //сделать канву текущим экраном
		if (display != null) {
			display.setCurrent(this);
		} else {
			throw new IllegalStateException("Container has't inited");
		}
	}

	protected final void keyPressed(int keyCode) { //нажатие клавиш
		int action = 0;
		// getGameAction may throw for a key with no game action; action then stays 0.
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {}
		try {
			// Until the soft keys are known, every key press is recorded to learn them.
			if (!SoftKeys.softKeysReady()) {
				SoftKeys.recordSoftKey(getKeyName(keyCode), keyCode, action);
			}
		} catch (IllegalArgumentException e) {}
		if (currentScreen != null) {
			currentScreen.onKeyPressed(keyCode);
		}
	}

	/**
	 * Repeated presses are delivered to the screen as releases.
	 */
	protected final void keyRepeated(int keyCode) { //повтор нажатия
		if (currentScreen != null) {
			currentScreen.onKeyReleased(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
	}
	
	public static void requestRepaint() { //перерисовывание
		((Canvas) getInstance()).repaint();
	}
}
