/*
 * Counts a turn down inside one long-running run() call: under the game's monitor it sends the
 * remaining seconds to every listener once 30 or fewer remain, calls game.stop() at zero, and
 * otherwise decrements unless frozen. It then waits up to a second on the game; cancelled or
 * game.running turning false ends the loop.
 */
import java.util.TimerTask;

// Source file: CountdownTask.java
final class CountdownTask extends TimerTask {
    boolean frozen;
    boolean cancelled;
    /**
     * Seconds remaining on the countdown.
     */
    int secondsLeft;
    private final WordGame game;

    CountdownTask(WordGame game) {
        
        this.game = game;
        this.frozen = false;
        this.cancelled = false;
    }

    public final void run() {
    	while (!this.cancelled) {
        synchronized (this.game) {
            if (!this.game.running) {
                return;
            }
            if (this.secondsLeft <= 30) {
                int count = WordGame.getListeners(this.game).size();
                for (int i = 0; i < count; ++i) {
                    GameListener gameListener = (GameListener)WordGame.getListeners(this.game).elementAt(i);
                    gameListener.setElapsedTime((long)this.secondsLeft);
                }
            }
            if (this.secondsLeft == 0) {
                this.game.stop();
                return;
            }
            if (!this.frozen) {
                --this.secondsLeft;
            }
            try {
                // wait releases the game's monitor, so synchronized game methods such as
                // setCountdownPaused can run between ticks.
                this.game.wait(1000L);
            }
            catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            if (this.game.running) continue; return;
        }
        }
    }

}
