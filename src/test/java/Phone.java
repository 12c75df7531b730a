import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper that runs inside the MIDlet's class loader: presses keys on the game's canvas,
 * reads what the screens hold and waits for the game's threads.
 */
final class Phone {

    /** MicroEmulator's key codes of the SOFT1 and SOFT2 buttons. */
    static final int LEFT_SOFT = -6;
    /**
     * Negative codes, as MicroEmulator sends for soft keys, not game actions.
     */
    static final int RIGHT_SOFT = -7;

    interface Check {
        boolean holds();
    }

    private Phone() {
    }

    static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...) the given number of times. */
    static void key(int action, int times) {
        for (int i = 0; i < times; i++) {
            // Turns the game action into the key code the canvas expects.
            canvas().keyPressed(canvas().getKeyCode(action));
        }
    }

    static void key(int action) {
        key(action, 1);
    }

    static void soft(int keyCode) {
        // Soft keys are sent as raw key codes, not as game actions.
        canvas().keyPressed(keyCode);
    }

    static BaseScreen screen() {
        return (BaseScreen) field(canvas(), "currentScreen");
    }

    /** A field of owner, or a static field when owner is a Class, whatever its access. */
    static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field, read with a null receiver.
            return declared(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field declared(Object owner, String name) {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        // getDeclaredField sees only one class's fields, so walk up; a subclass field hides one of
        // the same name above.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Lets private fields be read and written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void waitUntil(String what, Check check, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            // Checked once more before timing out; then polls every 50 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the splash screen to give way to the first menu. */
    static void ready() throws InterruptedException {
        waitUntil("the first menu", new Check() {
            public boolean holds() {
                // The splash screen gets up to 15 s.
                return screen() instanceof ListMenu;
            }
        }, 15000);
    }

    /** Moves the cursor of the current list to row and selects it. */
    static void choose(int row) {
        int cursor = ((Integer) field(screen(), "cursor")).intValue();
        // No presses when the cursor is already on row.
        key(row > cursor ? Canvas.DOWN : Canvas.UP, Math.abs(row - cursor));
        key(Canvas.FIRE);
    }

    /** From a fresh start: leaves the first-launch menu with 'Далее' for the main menu. */
    static void mainMenu() throws InterruptedException {
        ready();
        // Row 3 of the first-launch menu is 'Далее'.
        choose(3);
    }

    /** Main menu, 'Новая игра', 'Одиночная', then 'Случайное слово' (0) or 'Задать слово' (1). */
    static GameListener newGame(int kind) throws InterruptedException {
        mainMenu();
        // 'Новая игра' is row 1 of the main menu, 'Одиночная' row 0 of the next.
        choose(1);
        choose(0);
        choose(kind);
        return (GameListener) screen();
    }

    static WordGame game() {
        return GameSave.getProfile();
    }

    /** Sets up a board from its rows (first grid index), '.' for an empty cell; the middle column is the word. */
    static void board(WordGame game, String... rows) {
        // Under the game's lock so the game's threads never see half a board.
        synchronized (game) {
            StringBuffer word = new StringBuffer();
            for (int row = 0; row < WordGame.M; row++) {
                for (int column = 0; column < WordGame.M; column++) {
                    char c = rows[row].charAt(column);
                    // '.' becomes WordGame.N, the value of an empty cell.
                    game.cells[row][column] = c == '.' ? WordGame.N : c;
                }
                // Taken after the row is written, so a '.' in the middle column puts N into the
                // word.
                word.append(game.cells[row][2]);
            }
            game.word = word.toString();
        }
    }

    /** The middle column holds word, every other cell is empty. */
    static void wordBoard(WordGame game, String word) {
        String[] rows = new String[WordGame.M];
        for (int row = 0; row < WordGame.M; row++) {
            // E.g. "ЛОПУХ" gives row 0 "..Л..", row 4 "..Х..".
            rows[row] = ".." + word.charAt(row) + "..";
        }
        board(game, rows);
    }

    /** Moves the board cursor: RIGHT and LEFT change the row index, DOWN and UP the column. */
    static void moveTo(GameListener view, int row, int column) {
        int cursorRow = ((Integer) field(view, "cursorRow")).intValue();
        int cursorCol = ((Integer) field(view, "cursorCol")).intValue();
        // RIGHT and LEFT move along the first index, as the board sees rows.
        key(row > cursorRow ? Canvas.RIGHT : Canvas.LEFT, Math.abs(row - cursorRow));
        key(column > cursorCol ? Canvas.DOWN : Canvas.UP, Math.abs(column - cursorCol));
    }

    /** Picks a cell, then the letter in the picker (15 letters a row), and places it. */
    static void place(GameListener view, int row, int column, char letter) {
        moveTo(view, row, column);
        key(Canvas.FIRE);
        // E.g. index 17 gives 1 DOWN and 2 RIGHT.
        int index = AssetLoader.alphabetChars.indexOf(letter);
        key(Canvas.DOWN, index / 15);
        key(Canvas.RIGHT, index % 15);
        key(Canvas.FIRE);
    }

    /** Traces a word through the cells given as row, column pairs. */
    static void trace(GameListener view, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            // Each cell is reached, then selected with FIRE.
            moveTo(view, cells[i], cells[i + 1]);
            key(Canvas.FIRE);
        }
    }

    /** Opens the game menu with the right soft key and selects row. */
    static void gameMenu(int row) {
        soft(RIGHT_SOFT);
        // row DOWN presses from the menu's first row.
        key(Canvas.DOWN, row);
        key(Canvas.FIRE);
    }

    /** The game runs and no replay of the computer's word is on. */
    static boolean playerMayMove(GameListener view) {
        // playbackTask is set while the computer's word is replayed.
        return game().isRunning() && field(view, "playbackTask") == null;
    }

    /** Waits until the turn is the player's again after the computer's. */
    static void waitForTurn(final GameListener view) throws InterruptedException {
        // 60 s covers the computer's search and its replay.
        waitUntil("the player's turn", new Check() {
            public boolean holds() {
                return playerMayMove(view);
            }
        }, 60000);
    }
}
