/*
 * Drives single-player games against the computer through the emulated phone's keys and reads the
 * game's and the view's private state by reflection. The Phone helper opens the menus, places
 * letters and traces words. Tests often replace the board through Phone.board or Phone.wordBoard
 * before playing, so that the outcome of a move is known in advance. They then assert on the
 * score, the found words, the computer's word list and the view's flags. Steps that run on other
 * threads, such as the countdown, the computer's search and the replay of its word, are polled
 * with Phone.waitUntil or Phone.waitForTurn rather than asserted at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A game against the computer, played with the phone's keys. */
@RunWith(InEmulator.class)
public class GamePlayTest {

    /** All cells but (0, 0) and (4, 4) are filled; no word through (0, 0) can start or pass "ЫЫ". */
    private static final String[] CORNERS = {".ЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫКО."};

    /**
     * Reads the named private field of the view through Phone.field and unboxes it, so the field
     * must hold a Boolean.
     */
    private static boolean flag(GameListener view, String name) {
        return ((Boolean) Phone.field(view, name)).booleanValue();
    }

    /**
     * The tests tell the open panel or dialog apart by this cursor's right value, and in one case
     * by its bottom value.
     */
    private static Bounds menu(GameListener view) {
        return (Bounds) Phone.field(view, "menuCursor");
    }

    private static CountdownTask countdown(WordGame game) {
        return (CountdownTask) Phone.field(game, "countdown");
    }

    /**
     * Joins each row's cells, ending every row with '/', so that two games' boards can be compared
     * with one assertEquals.
     */
    private static String board(WordGame game) {
        StringBuffer text = new StringBuffer();
        for (int row = 0; row < WordGame.M; row++) {
            text.append(game.cells[row]).append('/');
        }
        return text.toString();
    }

    /** Places Т next to ЛОПУХ and traces ЛОТ, which is in the dictionary. */
    private static void playLot(GameListener view) {
        // Cell (1, 1) borders (1, 2), which holds the О of ЛОПУХ, so the trace Л (0, 2), О (1, 2),
        // Т (1, 1) spells ЛОТ through the new letter; the left soft key then submits it.
        Phone.place(view, 1, 1, 'Т');
        Phone.trace(view, 0, 2, 1, 2, 1, 1);
        Phone.soft(Phone.LEFT_SOFT);
    }

    /** Places Т at (4, 4) of CORNERS and traces КОТ through it. */
    private static void playKot(GameListener view) {
        // Row 4 of CORNERS is "ЫЫКО.", so К (4, 2) and О (4, 3) followed by the new Т at (4, 4)
        // spell КОТ.
        Phone.place(view, 4, 4, 'Т');
        Phone.trace(view, 4, 2, 4, 3, 4, 4);
        Phone.soft(Phone.LEFT_SOFT);
    }

    /**
     * The random word runs down the middle column, one letter per row. The countdown check passes
     * only once it has ticked below three minutes, within 3 s.
     */
    @Test
    public void newGameWithRandomWord() throws InterruptedException {
        Phone.newGame(0);
        final WordGame game = Phone.game();
        assertEquals(5, game.word.length());
        assertTrue(WordTrie.isWord(new StringBuffer(game.word)));
        for (int row = 0; row < WordGame.M; row++) {
            assertEquals(game.word.charAt(row), game.cells[row][2]);
        }
        assertTrue(game.isRunning());
        Phone.waitUntil("the countdown", new Phone.Check() {
            public boolean holds() {
                return countdown(game).secondsLeft < 3 * 60;
            }
        }, 3000);
    }

    /**
     * Three bad submissions come before the good one, and each takes the placed letter back to
     * WordGame.N. A word missing from the dictionary opens dialog kind 3, an already used word
     * opens kind 2, and FIRE closes either one. A trace that misses the new letter opens no result
     * at all.
     */
    @Test
    public void playerTurnAnswers() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.wordBoard(game, "ЛОПУХ");
        game.player.items.addElement("ТОП"); // the computer's word of an earlier turn

        Phone.place(view, 1, 1, 'Т');
        Phone.trace(view, 1, 2, 1, 1); // ОТ: not in the dictionary
        Phone.soft(Phone.LEFT_SOFT);
        assertEquals(3, ((Byte) Phone.field(view, "dialogKind")).byteValue());
        assertEquals(WordGame.N, game.cells[1][1]);
        Phone.key(Canvas.FIRE);

        Phone.place(view, 1, 1, 'Т');
        Phone.trace(view, 1, 1, 1, 2, 2, 2); // ТОП: already used
        Phone.soft(Phone.LEFT_SOFT);
        assertEquals(2, ((Byte) Phone.field(view, "dialogKind")).byteValue());
        assertEquals(WordGame.N, game.cells[1][1]);
        Phone.key(Canvas.FIRE);
        assertFalse(flag(view, "resultOpen"));

        Phone.place(view, 1, 1, 'Т');
        Phone.trace(view, 0, 2, 1, 2); // ЛО misses the new letter: it is taken back
        Phone.soft(Phone.LEFT_SOFT);
        assertFalse(flag(view, "resultOpen"));
        assertEquals(WordGame.N, game.cells[1][1]);

        playLot(view);
        // The score of 3 equals the length of ЛОТ, and a valid word hands the turn to the
        // computer, so the player may not move.
        assertEquals(3, game.score);
        assertEquals("[ЛОТ]", game.foundWords.toString());
        assertEquals('Т', game.cells[1][1]);
        assertFalse(Phone.playerMayMove(view));
    }

    /**
     * After ЛОТ the computer answers with exactly one dictionary word. Its priority equals that
     * word's length, and its replay marks exactly as many cells as the word has letters.
     */
    @Test
    public void computerTurn() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.wordBoard(game, "ЛОПУХ");
        playLot(view);
        Phone.waitForTurn(view);
        assertEquals(1, game.player.items.size());
        String word = (String) game.player.items.elementAt(0);
        assertTrue(word, WordTrie.isWord(new StringBuffer(word)));
        assertEquals(word.length(), game.player.priority);
        int letters = 0;
        int replayed = 0;
        // The cells that the replay of the computer's word has marked.
        boolean[][] visited = GameListener.getVisited(view);
        for (int row = 0; row < WordGame.M; row++) {
            for (int column = 0; column < WordGame.M; column++) {
                letters += game.cells[row][column] != WordGame.N ? 1 : 0;
                replayed += visited[row][column] ? 1 : 0;
            }
        }
        // Five letters of ЛОПУХ, the player's Т and the one letter the computer added.
        assertEquals(5 + 2, letters);
        assertEquals(word.length(), replayed);
        Phone.soft(Phone.LEFT_SOFT);
        assertTrue(flag(view, "menuOpen"));
        assertEquals(1, menu(view).right); // the score panel: both players' words and scores
    }

    /**
     * Once КОТ is played, (0, 0) is the only empty cell of CORNERS, so the computer finds no word
     * and its list stays empty. The game is not over until the player also skips the turn and
     * confirms it.
     */
    @Test
    public void computerFindsNoWordThenPlayerStops() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.board(game, CORNERS);
        playKot(view);
        Phone.waitForTurn(view);
        assertTrue(game.player.items.isEmpty());
        assertFalse(game.complete);
        Phone.gameMenu(1); // 'пропустить ход'
        Phone.key(Canvas.FIRE); // 'Да'
        assertTrue(game.complete);
    }

    /**
     * Kind 1 starts with an empty middle column and no countdown. Placing Б, А, Л, Д, А down
     * column 2 sets the word and creates the countdown, and the player keeps the turn.
     */
    @Test
    public void setWordGame() throws InterruptedException {
        GameListener view = Phone.newGame(1);
        WordGame game = Phone.game();
        assertNull(game.word);
        assertNull(Phone.field(game, "countdown"));
        for (int row = 0; row < WordGame.M; row++) {
            assertEquals(WordGame.N, game.cells[row][2]);
            Phone.place(view, row, 2, "БАЛДА".charAt(row));
        }
        assertEquals("БАЛДА", game.word);
        assertNotNull(Phone.field(game, "countdown"));
        assertTrue(Phone.playerMayMove(view));
    }

    /**
     * The game-menu rows are, by index: 1 skip a turn, 2 pause, 3 cancel, 4 restart and 5 exit.
     * Pause puts the view in the menu state and freezes the countdown, and back undoes both.
     */
    @Test
    public void gameMenu() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.wordBoard(game, "ЛОПУХ");
        Phone.soft(Phone.LEFT_SOFT);
        assertEquals(1, menu(view).right); // the score panel
        assertTrue(flag(view, "menuOpen"));
        Phone.soft(Phone.LEFT_SOFT);
        assertFalse(flag(view, "menuOpen"));

        CountdownTask countdown = countdown(game);
        Phone.gameMenu(2); // 'пауза'
        assertEquals(GameListener.getMenuState(), GameListener.getStateOf(view));
        assertTrue(countdown.frozen);
        Phone.soft(Phone.LEFT_SOFT); // back
        assertEquals(GameListener.getIdleState(), GameListener.getStateOf(view));
        assertFalse(countdown.frozen);

        Phone.place(view, 1, 1, 'Т');
        Phone.gameMenu(3); // 'отмена'
        assertEquals(WordGame.N, game.cells[1][1]);

        // A score other than zero makes the reset done by 'заново' visible; the restart keeps the
        // word ЛОПУХ.
        game.score = 7;
        Phone.place(view, 1, 1, 'Т');
        Phone.gameMenu(4); // 'заново'
        assertEquals(0, game.score);
        assertEquals(WordGame.N, game.cells[1][1]);
        assertEquals("ЛОПУХ", game.word);

        Phone.gameMenu(1); // 'пропустить ход'
        assertEquals(3, menu(view).right); // 'Вы уверены?'
        // DOWN moves the confirmation from 'Да' to 'Нет', so the player keeps the turn.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE); // 'Нет'
        assertFalse(flag(view, "menuOpen"));
        assertTrue(Phone.playerMayMove(view));
        Phone.gameMenu(1);
        Phone.key(Canvas.FIRE); // 'Да'
        assertFalse(Phone.playerMayMove(view));
        // The computer's search and replay finish before the exit is chosen.
        Phone.waitForTurn(view);

        Phone.gameMenu(5); // 'выход'
        assertSame(MenuController.getMainMenu(), Phone.screen());
    }

    /**
     * The countdown is cut to 2 s. The view's timerRunning flag must turn on in the last seconds,
     * with timeLeft at most 2, and the turn must pass to the computer within 5 s.
     */
    @Test
    public void countdownPassesTheTurn() throws InterruptedException {
        final GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        assertFalse(flag(view, "timerRunning"));
        // Holds the game's monitor while writing, as Phone.board does.
        synchronized (game) {
            countdown(game).secondsLeft = 2;
        }
        Phone.waitUntil("the last seconds", new Phone.Check() {
            public boolean holds() {
                return flag(view, "timerRunning");
            }
        }, 3000);
        assertTrue(((Integer) Phone.field(view, "timeLeft")).intValue() <= 2);
        Phone.waitUntil("the computer's turn", new Phone.Check() {
            public boolean holds() {
                return !Phone.playerMayMove(view);
            }
        }, 5000);
    }

    /**
     * Leaving a running game and choosing 'Продолжить' must load new game and view objects whose
     * board, word, found words, score and computer words match the old ones.
     */
    @Test
    public void continueLeftGame() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.wordBoard(game, "ЛОПУХ");
        playLot(view);
        Phone.waitForTurn(view);
        synchronized (game) {
            // 100 s is set so the restored value can be told apart from a fresh countdown; the
            // lower bound of 90 allows ten seconds between the save and the check.
            countdown(game).secondsLeft = 100;
        }
        Phone.gameMenu(5); // 'выход'
        Phone.choose(0); // 'Продолжить'
        WordGame loaded = Phone.game();
        assertNotSame(game, loaded);
        assertNotSame(view, Phone.screen());
        assertEquals(board(game), board(loaded));
        assertEquals("ЛОПУХ", loaded.word);
        assertEquals("[ЛОТ]", loaded.foundWords.toString());
        assertEquals(3, loaded.score);
        assertEquals(game.player.items, loaded.player.items);
        assertEquals(game.player.priority, loaded.player.priority);
        assertTrue(loaded.isRunning());
        int secondsLeft = countdown(loaded).secondsLeft;
        assertTrue(secondsLeft <= 100 && secondsLeft > 90); // the countdown goes on where it was left
    }

    /**
     * This test shows that a move which fills the board ends the game at once, without a computer
     * turn.
     */
    @Test
    public void fullBoardEndsTheGame() throws InterruptedException {
        GameListener view = Phone.newGame(0);
        WordGame game = Phone.game();
        Phone.board(game, CORNERS);
        // With (0, 0) filled, (4, 4) is the last empty cell.
        game.cells[0][0] = 'Ы';
        playKot(view); // КОТ fills the board
        assertTrue(game.complete);
        // A won game is finished, so it leaves no saved profile. Its end menu opens with two rows,
        // and FIRE on the first row starts a new game with a fresh dictionary word and a score of
        // 0.
        assertTrue(game.score > game.player.priority); // a win
        assertNull(GameSave.getProfile()); // a finished game is not saved
        assertTrue(flag(view, "menuOpen"));
        assertEquals(4, menu(view).bottom); // 'заново' and 'выход'
        Phone.key(Canvas.FIRE); // 'заново'
        assertFalse(game.complete);
        assertEquals(0, game.score);
        assertTrue(WordTrie.isWord(new StringBuffer(game.word)));
    }
}
