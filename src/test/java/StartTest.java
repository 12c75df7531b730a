/*
 * Checks the menus a player meets outside a game: the first-launch options menu, the settings, the
 * help and about screens, the network stub, exit and learning the soft keys. Tests whose state
 * must survive a restart call Emulator.relaunch, which starts the MIDlet again in the same
 * emulator and so keeps the record store. They then run a second public method of this class in
 * the new MIDlet's class loader through Emulator.call. These second methods carry no @Test, so the
 * runner never runs them on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Start, settings, help, exit and the soft keys, as a player reaches them from the menus. */
@RunWith(InEmulator.class)
public class StartTest {

    /**
     * On a first start the options menu shows; 'Далее' leads to the main menu. A later start on
     * the same store must go straight to the main menu.
     */
    @Test
    public void firstLaunchMenuThenMainMenu() throws Throwable {
        Phone.ready();
        assertSame(MenuController.getOptionsMenu(), Phone.screen());
        Phone.choose(3); // 'Далее'
        assertSame(MenuController.getMainMenu(), Phone.screen());
        Emulator.call(Emulator.relaunch(), getClass().getName(), "laterStartOpensMainMenu");
    }

    public void laterStartOpensMainMenu() throws InterruptedException {
        Phone.ready();
        assertSame(MenuController.getMainMenu(), Phone.screen());
    }

    /**
     * Each setting is changed through its menu and read back through GameSave, then read again
     * after a relaunch. This proves the settings are stored, not just held in memory.
     */
    @Test
    public void settingsAreSaved() throws Throwable {
        Phone.ready();
        // MicroEmulator's Display.setCurrentItem does nothing, so the name form never shows here:
        // the field's OK command is given a field as the form would hold it.
        TextField name = new TextField("", GameSave.getPlayerName(), 8, TextField.ANY);
        name.setString("Вася");
        // Calls the controller's command handler directly with a null command and the filled
        // field, as the form's OK would.
        new MenuController().commandAction(null, name);
        assertEquals("Вася", GameSave.getPlayerName());

        Phone.choose(1); // 'Сложность'
        Phone.choose(2); // 'Сложно'
        assertEquals(34, GameSave.getScore());
        Phone.choose(3); // 'Назад'

        // The sound row flips the flag that GameSave.isHintsEnabled reports, and its label is
        // rebuilt in place.
        Phone.choose(2); // 'Звук:Вкл.'
        assertFalse(GameSave.isHintsEnabled());
        ListMenu menu = (ListMenu) Phone.screen();
        assertEquals("Звук:Выкл.", ((IndexedText) menu.items.elementAt(2)).text);

        Phone.choose(3); // 'Далее'
        Phone.choose(2); // 'Настройки'
        Phone.choose(3); // 'Время на ход'
        Phone.choose(3); // 'Пять минут'
        // 'Пять минут' is stored as 5.
        assertEquals(5, GameSave.getSkillLevel());
        Emulator.call(Emulator.relaunch(), getClass().getName(), "settingsLoaded");
    }

    public void settingsLoaded() throws InterruptedException {
        Phone.ready();
        assertEquals("Вася", GameSave.getPlayerName());
        assertEquals(34, GameSave.getScore());
        assertFalse(GameSave.isHintsEnabled());
        assertEquals(5, GameSave.getSkillLevel());
    }

    /**
     * Walks 'Дополнительно', its help and about screens, and the network game stub. Each text
     * screen must start with its heading and be wrapped to the screen width.
     */
    @Test
    public void helpAboutAndNetworkGame() throws InterruptedException {
        Phone.mainMenu();
        Phone.choose(3); // 'Дополнительно'
        ListMenu help = (ListMenu) Phone.screen();
        assertEquals(75, ((IndexedText) help.items.elementAt(2)).number); // 'Еще игры', wap-link is set

        Phone.choose(1); // 'Помощь'
        TextScreen text = (TextScreen) Phone.screen();
        String shown = (String) Phone.field(text, "text");
        assertTrue(shown.startsWith("<cent>Помощь\n"));
        assertWrapped(shown);
        Phone.key(Canvas.DOWN);
        // One DOWN press scrolls the help text by exactly one line of the help font.
        assertEquals(AssetLoader.fontHelp.getCharHeight(), Phone.field(text, "scrollOffset"));
        Phone.soft(Phone.LEFT_SOFT);
        assertSame(help, Phone.screen());

        Phone.choose(0); // 'Об игре'
        TextScreen about = (TextScreen) Phone.screen();
        // The about screen holds two images.
        assertEquals(2, ((Hashtable) Phone.field(about, "images")).size());
        Phone.soft(Phone.LEFT_SOFT);
        Phone.choose(3); // 'Назад'
        assertSame(MenuController.getMainMenu(), Phone.screen());

        Phone.choose(1); // 'Новая игра'
        Phone.choose(1); // 'Сетевая'
        String network = (String) Phone.field(Phone.screen(), "text");
        assertTrue(network.startsWith("Извините,"));
        assertWrapped(network);
    }

    /** Breaks a text on several lines, none longer than the characters that fit 204 pixels. */
    private static void assertWrapped(String text) {
        BitmapFont font = AssetLoader.fontHelp;
        // The line limit is 204 pixels over the mean width of 'щ' and 'а'; with widths 12 and 8
        // the mean is 10, so lines may hold at most 20 characters. More than three lines must
        // result.
        int fit = 204 / ((font.charWidth('щ') + font.charWidth('а')) >> 1);
        String[] lines = text.split("\n");
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].length() <= fit);
        }
    }

    /**
     * 'Выход' must end the game's MIDlet and save the profile. Record 1 of the store is expected
     * to start with a fixed UTF string followed by the player name.
     */
    @Test
    public void exitSavesAndEnds() throws Throwable {
        Phone.mainMenu();
        GameSave.setPlayerName("Петя");
        Phone.choose(4); // 'Выход'
        assertNotSame(GameSave.midlet, Emulator.currentMIDlet());
        RecordStore store = RecordStore.openRecordStore("baldaBT_LITE", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("1.0.0", in.readUTF());
        assertEquals("Петя", in.readUTF());
    }

    /**
     * The left key alone is not enough: both soft keys must be pressed before softKeysReady turns
     * true. Both codes must then survive a relaunch.
     */
    @Test
    public void softKeysLearnedAndStored() throws Throwable {
        Phone.ready();
        assertFalse(SoftKeys.softKeysReady());
        Phone.soft(Phone.LEFT_SOFT);
        assertEquals(Phone.LEFT_SOFT, SoftKeys.leftKey);
        assertFalse(SoftKeys.softKeysReady());
        Phone.soft(Phone.RIGHT_SOFT);
        assertTrue(SoftKeys.softKeysReady());
        Emulator.call(Emulator.relaunch(), getClass().getName(), "softKeysLoaded");
    }

    public void softKeysLoaded() throws InterruptedException {
        Phone.ready();
        assertTrue(SoftKeys.softKeysReady());
        assertEquals(Phone.LEFT_SOFT, SoftKeys.leftKey);
        assertEquals(Phone.RIGHT_SOFT, SoftKeys.rightKey);
    }
}
