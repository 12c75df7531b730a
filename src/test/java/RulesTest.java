/*
 * Runs JUnit checks inside the emulator against the game's lower layers: dictionary lookup and
 * prefix completion in WordTrie, placement and word search on a WordGame board, version checks
 * when saved state and the user word list are read back from record stores, text wrapping,
 * resource reloading and soft-key learning. Each test first calls Phone.ready, then builds a game
 * with Phone.wordBoard or Phone.board, calls its methods directly and reads its public fields. The
 * user word list check spans three launches, so each load sees the record written before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules under the jobs: the dictionary, the board, saving and the soft keys. */
@RunWith(InEmulator.class)
public class RulesTest {

    private static boolean isWord(String word) {
        return WordTrie.isWord(new StringBuffer(word));
    }

    private static WordGame gameOn(String word) {
        // An AiPlayer and null go to the constructor. The checks below then treat cells[1][2] as
        // taken by the word, and cells[1][1] and cells[4][3] as lying next to it.
        WordGame game = new WordGame(new AiPlayer(), null);
        Phone.wordBoard(game, word);
        return game;
    }

    private static void writeRecord(String store, ByteArrayOutputStream bytes) throws RecordStoreException {
        RecordStore records = RecordStore.openRecordStore(store, true);
        // Record 1 must already exist, because setRecord replaces a record rather than adding one;
        // opening with true only creates a missing store.
        records.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        records.closeRecordStore();
    }

    /** A user word list holding ЙОЙО, written under version. */
    private static ByteArrayOutputStream wordList(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Uses the layout the game reads back: a UTF version, a count, then that many UTF words,
        // here one.
        out.writeUTF(version);
        out.writeInt(1);
        out.writeUTF("ЙОЙО");
        return bytes;
    }

    @Test
    public void dictionaryWords() throws InterruptedException {
        Phone.ready();
        assertTrue(isWord("ЛОТ"));
        assertTrue(isWord("ЯЩИК")); // near the end of the trie
        assertFalse(isWord("ЛО")); // a prefix only
        assertFalse(isWord("ЛОТЫ"));
        assertFalse(isWord("ЫЛ"));
        // An empty buffer is never reported as a word.
        assertFalse(isWord(""));
    }

    @Test
    public void prefixMatchCompletesWords() throws InterruptedException {
        Phone.ready();
        // WordGame.N marks the blank at index 1; isPrefixMatch writes into the buffer the first
        // letter that completes a dictionary word, so the blank becomes И.
        StringBuffer word = new StringBuffer("Л" + WordGame.N + "Т");
        assertTrue(WordTrie.isPrefixMatch(word, 1));
        assertEquals("ЛИТ", word.toString());
        word = new StringBuffer("ЛО");
        assertTrue(WordTrie.isPrefixMatch(word, 2)); // a letter added at the end
        assertEquals("ЛОВ", word.toString());
        // Returns false when no letter completes the word, whether the blank is at the end or at
        // the start.
        assertFalse(WordTrie.isPrefixMatch(new StringBuffer("ЩЩ" + WordGame.N), 2));
        assertFalse(WordTrie.isPrefixMatch(new StringBuffer(WordGame.N + "ОТ"), 0));

        WordGame game = gameOn("ЛОПУХ");
        game.foundWords.addElement("ЛИТ");
        // After setProfile, the trie takes the game's foundWords into account: with ЛИТ already
        // found, the same call passes over it and settles on ЛОТ.
        GameSave.setProfile(game);
        word = new StringBuffer("Л" + WordGame.N + "Т");
        assertTrue(WordTrie.isPrefixMatch(word, 1)); // a word the game knows is passed over
        assertEquals("ЛОТ", word.toString());
    }

    @Test
    public void whereLettersGo() throws InterruptedException {
        Phone.ready();
        WordGame game = gameOn("ЛОПУХ");
        assertTrue(game.hasFilledNeighbor(1, 1));
        assertTrue(game.hasFilledNeighbor(4, 3));
        assertFalse(game.hasFilledNeighbor(0, 0));
        assertFalse(game.hasFilledNeighbor(1, 2)); // taken
        assertFalse(game.canStartAt(1, 2));
        game.cells[1][2] = WordGame.N;
        assertTrue(game.canStartAt(1, 2));
        assertFalse(game.canStartAt(0, 1)); // the first word goes in the middle column only

        // Placing a letter on a cell the word already holds is refused.
        assertFalse(game.placeAndSelect('А', 0, 2));
        assertTrue(game.placeAndSelect('А', 1, 1));
        assertEquals(1, game.selectedRow);
        assertEquals(1, game.selectedColumn);
        // Clearing the selection also takes back the pending letter, leaving N in the cell and -1
        // as the selected row.
        game.clearSelection();
        assertEquals(WordGame.N, game.cells[1][1]);
        assertEquals(-1, game.selectedRow);

        // Each string is one row, and '.' leaves a cell free, so only cells[4][4] is open.
        Phone.board(game, "ЫЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫЫЫЫ", "ЫЫЫЫ.");
        game.placeAndSelect('А', 4, 4);
        assertFalse(game.complete); // a pending letter does not fill the board
    }

    @Test
    public void searchCrossesABlankInLine() throws InterruptedException {
        Phone.ready();
        WordGame game = gameOn("К.Т..");
        // The search is driven by hand: needsInit is raised, pickNextCell must succeed, then
        // searchNextWord is called until it returns null.
        game.needsInit = true;
        assertTrue(game.pickNextCell());
        StringBuffer paths = new StringBuffer();
        StringBuffer path;
        while ((path = game.searchNextWord()) != null) {
            paths.append(path).append(' ');
        }
        String found = paths.toString();
        // Either direction is accepted, since the search may read the path either way.
        assertTrue(found, found.indexOf("К" + WordGame.N + "Т") >= 0 || found.indexOf("Т" + WordGame.N + "К") >= 0);
    }

    @Test
    public void knownWordsAreRefused() throws InterruptedException {
        Phone.ready();
        WordGame game = gameOn("ЛОПУХ");
        game.foundWords.addElement("ЛОТ");
        game.placeAndSelect('Т', 1, 1);
        // A word in foundWords, like the word already on the board, gets code 4 and removes the
        // placed letter, and the score stays 0.
        assertEquals(4, game.submitWord(new StringBuffer("ЛОТ")));
        assertEquals(WordGame.N, game.cells[1][1]);
        assertEquals(4, game.submitWord(new StringBuffer("ЛОПУХ")));
        assertEquals(0, game.score);
    }

    @Test
    public void otherVersionResetsState() throws Throwable {
        Phone.ready();
        GameSave.setPlayerName("Вася");
        GameSave.saveState();
        ByteArrayOutputStream state = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(state);
        // A version other than the game's makes loadState fall back to the defaults, here score 33
        // and skill level 3.
        out.writeUTF("0.9");
        out.writeUTF("Петя");
        writeRecord("baldaBT_LITE", state);
        GameSave.loadState(GameSave.midlet);
        assertEquals("Игрок", GameSave.getPlayerName());
        assertEquals(33, GameSave.getScore());
        assertEquals(3, GameSave.getSkillLevel());

        WordGame unnamed = new WordGame(new AiPlayer(), null);
        unnamed.word = null; // a set-word game before its word
        GameSave.setPlayerName("Коля");
        GameSave.setProfile(unnamed);
        GameSave.loadState(GameSave.midlet);
        assertEquals("Игрок", GameSave.getPlayerName()); // nothing was saved
    }

    @Test
    public void userWordListMatchesTheVersion() throws Throwable {
        Phone.ready();
        // Version 1.0.0 is accepted, as the next launch finds ЙОЙО in the dictionary.
        writeRecord("baldaBTUserWordList_LITE", wordList("1.0.0"));
        Emulator.call(Emulator.relaunch(), getClass().getName(), "userWordIsAWord");
    }

    public void userWordIsAWord() throws Throwable {
        Phone.ready();
        assertTrue(isWord("ЙОЙО"));
        // With version 0.9, the list is dropped on the next launch.
        writeRecord("baldaBTUserWordList_LITE", wordList("0.9"));
        Emulator.call(Emulator.relaunch(), getClass().getName(), "userWordDropped");
    }

    public void userWordDropped() throws InterruptedException {
        Phone.ready();
        assertFalse(isWord("ЙОЙО"));
    }

    @Test
    public void textWraps() throws InterruptedException {
        Phone.ready();
        BitmapFont font = AssetLoader.fontHelp;
        // Averages the widths of a wide and a narrow letter, then multiplies by ten; for example,
        // widths of 9 and 5 give (14>>1)*10 = 70 pixels.
        int tenLetters = 10 * ((font.charWidth('щ') + font.charWidth('а')) >> 1);
        assertEquals("кот", SoftKeys.wrapText("кот", font, tenLetters, false));
        assertEquals("аааа бббб\nвввв", SoftKeys.wrapText("аааа бббб вввв", font, tenLetters, false));
        // The line breaks after a hyphen, and the hyphen stays on the first line.
        assertEquals("ааааа-\nббббббб", SoftKeys.wrapText("ааааа-ббббббб", font, tenLetters, false));
        assertEquals("аа\nбббббббббб", SoftKeys.wrapText("аа\nбббббббббб", font, tenLetters, false));
        // A run with no space or hyphen is cut at the width, after ten letters.
        assertEquals("абвгдежзий\nклмн", SoftKeys.wrapText("абвгдежзийклмн", font, tenLetters, false)); // a hard cut
        // With the last argument true, a leading space is added.
        assertEquals(" кот", SoftKeys.wrapText("кот", font, tenLetters, true));
    }

    @Test(timeout = 60000)
    public void resourcesReadAgain() throws Exception {
        Phone.ready();
        // A font built with false has no image until reloadImage loads it.
        BitmapFont font = new BitmapFont("/fnt/thirdFont.fnt", false);
        assertFalse(font.hasImage());
        font.reloadImage();
        assertTrue(font.hasImage());
        // readFully reports false when the stream ends before the requested count.
        assertFalse(SoftKeys.readFully(new ByteArrayInputStream(new byte[3]), 5)); // ends, short of 5
    }

    @Test
    public void softKeysFromTheirNames() throws Exception {
        Phone.ready();
        // Names alone are not enough: a key with a game action, a digit and -5 are all passed
        // over, so leftKey stays 0.
        SoftKeys.recordSoftKey("SOFT1", -6, Canvas.UP); // a navigation key
        SoftKeys.recordSoftKey("Soft 1", '1', 0); // a digit
        SoftKeys.recordSoftKey("Select", -5, 0);
        assertEquals(0, SoftKeys.leftKey);
        SoftKeys.recordSoftKey("Left Selection", -21, 0);
        assertEquals(-21, SoftKeys.leftKey);
        assertFalse(SoftKeys.softKeysReady());
        String[] stores = RecordStore.listRecordStores();
        // The store is written only once both keys are known.
        assertFalse(stores != null && Arrays.asList(stores).contains("BaldaSystem")); // saved once both are known
        SoftKeys.recordSoftKey("SOFT2", -22, 0);
        assertEquals(-22, SoftKeys.rightKey);
        assertTrue(SoftKeys.softKeysReady());
        RecordStore keys = RecordStore.openRecordStore("BaldaSystem", false);
        // After both keys are known, record 1 of the store holds 8 bytes.
        assertEquals(8, keys.getRecordSize(1));
        keys.closeRecordStore();
    }
}
