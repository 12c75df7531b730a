/*
 * MIDlet entry point. startApp sets up the singleton GameCanvas, shows a SplashScreen and starts a
 * background thread. run loads soft keys, words, saved state, app properties, the word list and
 * fonts. It then waits until at least one second has passed since startApp began, and shows the
 * options menu on first launch or the main menu otherwise.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Balda extends MIDlet implements Runnable {

	private static long startTime;
	private static SplashScreen mainMenu = null;

	public Balda() {
	}

	protected void startApp() {

		startTime = System.currentTimeMillis();
		//Init canvas and show app logo
		try {
			GameCanvas.init(Display.getDisplay(this));
		} catch (IllegalStateException e) {
			// GameCanvas.init throws when the canvas already exists, as on a later startApp call
			// such as a resume, so the existing canvas is only made current and repainted, with no
			// reload.
			GameCanvas.getInstance().refresh();
			GameCanvas.requestRepaint();
			return;
		}
		mainMenu = new SplashScreen();
		GameCanvas.getInstance().show(mainMenu);
		
		GameCanvas.getInstance().refresh();
		GameCanvas.requestRepaint();

		//Use run in background thread for load resources
		Thread t = new Thread(this);
		t.start();
		
	}


	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void run() {
		final Balda midlet = this;

		SoftKeys.loadKeys(); //Load soft keys data
		WordTrie.load(); //Load words
		GameSave.loadState(midlet);
		GameSave.readAppProperties(midlet);
		GameSave.loadWordList(midlet);
		AssetLoader.loadFonts(); //Load resources
		//Wait when logo has been showed
		long current = System.currentTimeMillis();
		long delta = current - startTime;
		// Pads the logo time to one second, e.g. loading took 300 ms so it sleeps 700 ms; past
		// 1000 ms it does not wait.
		if (delta < 1000) {
			try {
				Thread.sleep(1000 - delta);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (GameSave.isFirstLaunch()) {
			GameCanvas.getInstance().show(MenuController.getOptionsMenu());
		} else {
			GameCanvas.getInstance().show(MenuController.getMainMenu());
		}
		// Leaves only the menu just shown on the screen stack, so back() cannot return to the
		// SplashScreen.
		GameCanvas.getInstance().clearToLast();
		GameCanvas.getInstance().refresh();		
	}
	
}
