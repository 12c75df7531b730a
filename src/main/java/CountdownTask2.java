import java.util.TimerTask;

/**
 * A task which counts down once a second and ends the game when the time runs out.
 */
final class CountdownTask2 extends TimerTask {
    private final WordGame game;
    boolean stopped;

    /**
     * Creates the task.
     *
     * @param game The game play to be monitored and modified.
     */
    CountdownTask2(WordGame game) {
        this.game = game;
        stopped = false;
    }

    /**
     * Runs the task.
     */
    public final void run() {
        // The loop ticks while stopped is false; setting stopped ends it after the current second.
        while (!stopped) {
            synchronized (game) {
                // game.hints is the seconds remaining; each pass takes one and waits up to a
                // second, so 30 lasts about 30 seconds.
                if (game.hints != 0) {
                    game.hints -= 1;

                    // Wait a second.
                    try {
                        // wait releases the lock on game, so other threads can change it, or
                        // notify to shorten the wait.
                        game.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    game.suspend();

                    GameSave.setProfile((WordGame) null);

                    GameSave.saveState();
                    GameCanvas.getInstance().clearToFirst();
                    // Ends the task once time runs out; the run is not repeated.
                    GameCanvas.getInstance().show(MenuController.getEmptyScreen());
                    return;
                }
            }
        }
    }
}
