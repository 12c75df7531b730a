/*
 * Plays a hint by marking each cell of hintCells visited in turn and repainting, pausing on the
 * puzzle's monitor for 1 s per cell and 2 s after the last. While the view is in its menu state,
 * the task waits until notified before going on. After the last cell it clears playback, returns
 * the view to idle, restarts the puzzle's timer and saves. The view enters the confirm state when
 * the task starts, and clearing active or an interrupt during a timed wait ends the task early,
 * skipping that cleanup.
 */
import java.util.TimerTask;
import java.util.Vector;

// Source file: HintAnimationTask.java
final class HintAnimationTask extends TimerTask {
    Vector hintCells;
    boolean active;
    private int index;
    private final GameListener view;

    HintAnimationTask(GameListener view) {
        
        this.view = view;
        this.hintCells = new Vector();
        this.active = true;
        this.index = 0;
    }

    public final void run() {
        GameListener.setStateOf(this.view, GameListener.getConfirmState());
        while (this.active) {
            synchronized (GameListener.getPuzzle(this.view)) {
                GridCell cell;
                // A null entry ends the animation without the final cleanup below.
                if ((cell = (GridCell)this.hintCells.elementAt(this.index)) == null) {
                    return;
                }
                GameListener.getVisited(this.view)[cell.row][cell.column] = true;
                GameCanvas.requestRepaint();
                long delay = 1000L;
                // The last cell stays shown twice as long before the view is reset.
                if (this.index + 1 == this.hintCells.size()) {
                    delay = 2000L;
                }
                try {
                    GameListener.getPuzzle(this.view).wait(delay);
                }
                catch (InterruptedException interruptedException) {
                    return;
                }
                // Returning from the timed wait, a view in the menu state blocks here until
                // notified, so the animation does not advance under the menu.
                if (GameListener.getStateOf(this.view) == GameListener.getMenuState()) {
                    try {
                        GameListener.getPuzzle(this.view).wait();
                    }
                    catch (InterruptedException interruptedException) {
                    	interruptedException.printStackTrace();
                    }
                }
                if (!this.active) {
                	return;
                }
                // Keeps stepping until every hint cell has been shown; only then is the cleanup
                // below reached.
                if (++this.index != this.hintCells.size()) continue;
                // Re-enters the monitor already held, since Java monitors are reentrant.
                synchronized (GameListener.getPuzzle(this.view)) {
                    if (GameListener.getStateOf(this.view) == GameListener.getMenuState()) {
                        try {
                            GameListener.getPuzzle(this.view).wait();
                        }
                        catch (InterruptedException interruptedException) {
                        	interruptedException.printStackTrace();
                        }
                    }
                    // getPuzzle is called again after clearPlayback(view, null) and the result is used
                    // for setRunning.
                    GameListener.clearPlayback(this.view, null) ;
                    GameListener.clearMenuFlag(this.view, false);
                    GameListener.setStateOf(this.view, GameListener.getIdleState());
                    this.active = false;
                    GameListener.getPuzzle(this.view).setRunning(true);
                    GameCanvas.requestRepaint();
                    GameSave.saveState();
                }
                return;
            }
        }
        return;
    }
}
