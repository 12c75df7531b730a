import java.util.TimerTask;
import java.util.Vector;

// Source file: HintAnimationTask.java
final class HintAnimationTask extends TimerTask {
    Vector hintCells;
    boolean active;
    private int index;
    private final GameScreen view;

    HintAnimationTask(GameScreen view) {
        
        this.view = view;
        this.hintCells = new Vector();
        this.active = true;
        this.index = 0;
    }

    public final void run() {
        GameScreen.setPhase(this.view, GameScreen.phaseStart());
        while (this.active) {
            synchronized (GameScreen.getGame(this.view)) {
                GridCell cell;
                // Vector.elementAt never returns null for a valid index, so this return is only
                // for null elements.
                if ((cell = (GridCell)this.hintCells.elementAt(this.index)) == null) {
                    return;
                }
                GameScreen.getHighlight(this.view)[cell.row][cell.column] = true;
                GameCanvas.requestRepaint();
                long delay = 1000L;
                // The last cell is shown for 2 seconds, the others for 1.
                if (this.index + 1 == this.hintCells.size()) {
                    delay = 2000L;
                }
                try {
                    GameScreen.getGame(this.view).wait(delay);
                }
                catch (InterruptedException interruptedException) {
                    return;
                }
                // In the wait phase the task blocks until something notifies the game monitor.
                if (GameScreen.getPhase(this.view) == GameScreen.phaseWait()) {
                    try {
                        GameScreen.getGame(this.view).wait();
                    }
                    catch (InterruptedException interruptedException) {
                    	interruptedException.printStackTrace();
                    }
                }
                if (!this.active) {
                	return;
                }
                if (++this.index != this.hintCells.size()) continue;
                synchronized (GameScreen.getGame(this.view)) {
                    if (GameScreen.getPhase(this.view) == GameScreen.phaseWait()) {
                        try {
                            GameScreen.getGame(this.view).wait();
                        }
                        catch (InterruptedException interruptedException) {
                        	interruptedException.printStackTrace();
                        }
                    }
                    // getGame is called again after setGame(view, null) and the result is used for
                    // setRunning.
                    GameScreen.setGame(this.view, null) ;
                    GameScreen.setBusy(this.view, false);
                    GameScreen.setPhase(this.view, GameScreen.phaseEnd());
                    this.active = false;
                    GameScreen.getGame(this.view).setRunning(true);
                    GameCanvas.requestRepaint();
                    GameSave.saveState();
                }
                return;
            }
        }
        return;
    }
}
