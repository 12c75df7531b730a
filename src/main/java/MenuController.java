/*
 * Routes every list-menu selection in the game to its action, as a single shared listener object.
 * handleCommand(screenID, command) takes the ID of the menu that raised the command and the ID of
 * the chosen item. It uses them to show a submenu, change a setting through GameSave and persist
 * it with saveState, or start, continue or leave a game. Menus are built lazily on first use,
 * cached in static fields and registered back to the same instance, so every selection returns
 * here. Screen changes go through the GameCanvas stack (show, back, clearToFirst, clearToLast).
 * Name entry leaves the canvas for a native Form, and commandAction brings the display back.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * One shared instance serves both as the ListMenu listener and as the ItemCommandListener of the
 * name field.
 */
public final class MenuController implements ItemCommandListener {

    /**
     * Created eagerly because every lazily built menu registers this object as its listener.
     */
    private static MenuController instance = new MenuController();

    /**
     * Menu caches stay null until first requested and then live for the whole run, so items added
     * at build time never change. Only label text and the selected row are refreshed.
     */
    private static ListMenu optionsMenu;
    private static ListMenu difficultyMenu;
    private static ListMenu levelMenu;
    private static ListMenu newGameMenu;
    private static ListMenu playModeMenu;
    private static ListMenu mainMenu;
    private static ListMenu helpMenu;
    /**
     * Help and about pages are wrapped and filled once, then reused on later visits.
     */
    private static TextScreen helpText;
    private static TextScreen aboutText;
    private static ListMenu accountMenu;


    /**
     * screenID is the second ListMenu constructor argument of the reporting menu, and command is
     * the IndexedText ID of the chosen row. For example, toggling hints in the options menu
     * arrives as (2, 20).
     */
    public final void handleCommand(final int screenID, final int command) {
        // The back item closes the current menu, except on screens that handle it themselves.
        if ((command == 43) && !(screenID == 44 || screenID == 53 || screenID == 39)) {
            // Item 43 pops one screen and returns before the repaint at the end. Screen 39 is
            // excluded because it handles 43 itself, and the account menu (44) has no 43 item.
            GameCanvas.getInstance().back();
            return;
        }
        switch (screenID) {
            case 0: {
                boolean showPlayMenu = false;
                switch (command) {
                    case 0: {
                        // Continue: resumes only a stored game that has cells and is not complete,
                        // and otherwise falls through to the play-mode menu.
                        WordGame wordGame = GameSave.getProfile();
                        if (wordGame != null && wordGame.cells != null && !wordGame.complete) {
                            GameSave.loadState(GameSave.midlet);
                            // For player types 2 and 3 the state is loaded but no game screen is
                            // opened from here.
                            if (wordGame.player.type != 2 && wordGame.player.type != 3) {
                                showGameScreen();
                            }
                        } else {
                            // No game to continue: offer to start one.
                            showPlayMenu = true;
                        }
                        break;
                    }
                    case 1:
                        showPlayMenu = true;
                        break;
                    case 2: {
                        GameCanvas g = GameCanvas.getInstance();
                        if (optionsMenu == null) {
                            // The ID 2 given here is the screenID this menu reports, so its rows
                            // are handled under case 2.
                            optionsMenu = new ListMenu(StringTable.get(2), 2);
                            optionsMenu.backgroundImage = AssetLoader.listFrame4;
                            optionsMenu.addItem(new IndexedText(18, StringTable.get(18)));
                            optionsMenu.addItem(new IndexedText(19, StringTable.get(19)));
                            // The hint row starts with empty text because its label is rebuilt on
                            // every visit. It must stay the third item, since index 2 is patched
                            // here and in case 2/20.
                            optionsMenu.addItem(new IndexedText(20, ""));
                            optionsMenu.addItem(new IndexedText(21, StringTable.get(21)));
                            // Every menu ends with item 43, which the early exit at the top turns
                            // into back.
                            optionsMenu.addItem(new IndexedText(43, StringTable.get(43)));
                            optionsMenu.setListener(instance);
                        }

                        // Determine if hints are enabled.
                        String hints = GameSave.isHintsEnabled() ? StringTable.get(30) : StringTable.get(31);

                        // Update the title.
                        ((IndexedText) optionsMenu.items.elementAt(2)).text = StringTable.get(20) + hints;

                        // Show the menu.
                        g.show(optionsMenu);
                        break;
                    }
                    case 5:
                        // Saving before notifyDestroyed keeps settings and any unfinished game for
                        // the next launch.
                        GameSave.saveState();
                        GameSave.midlet.notifyDestroyed();
                        break;
                    case 73: {
                        if (helpMenu == null) {
                            helpMenu = new ListMenu(StringTable.get(73), 73);
                            helpMenu.backgroundImage = AssetLoader.listFrame2;
                            helpMenu.addItem(new IndexedText(3, StringTable.get(3)));
                            helpMenu.addItem(new IndexedText(4, StringTable.get(4)));
                            // The link row exists only when the application property "wap-link" is
                            // set when the help menu is first built. Case 75 reads the property
                            // again before using it.
                            if (GameSave.midlet.getAppProperty("wap-link") != null) {
                                helpMenu.addItem(new IndexedText(75, StringTable.get(75)));
                            }
                            helpMenu.addItem(new IndexedText(43, StringTable.get(43)));
                            helpMenu.setListener(instance);
                        }

                        ListMenu menu = helpMenu;
                        GameCanvas.getInstance().show(menu);
                        break;
                    }
                    default:
                        break;
                }
                // Reached both from New game and from Continue when there is nothing to resume.
                if (showPlayMenu) {
                    GameCanvas g = GameCanvas.getInstance();
                    if (playModeMenu == null) {
                        // ID 1 routes this menu's rows to case 1.
                        playModeMenu = new ListMenu(StringTable.get(1), 1);
                        playModeMenu.backgroundImage = AssetLoader.listFrame4;
                        playModeMenu.addItem(new IndexedText(39, StringTable.get(39)));
                        playModeMenu.addItem(new IndexedText(40, StringTable.get(40)));
                        playModeMenu.addItem(new IndexedText(43, StringTable.get(43)));
                        playModeMenu.setListener(instance);
                    }
                    g.show(playModeMenu);
                }
                break;
            }
            case 1:
                switch (command) {
                    case 39: {
                        GameCanvas g = GameCanvas.getInstance();
                        if (newGameMenu == null) {
                            // ID 39 routes these rows to case 39, which reads the AiPlayer stored
                            // just below.
                            newGameMenu = new ListMenu(StringTable.get(39), 39);
                            newGameMenu.backgroundImage = AssetLoader.listFrame4;
                            newGameMenu.addItem(new IndexedText(41, StringTable.get(41)));
                            newGameMenu.addItem(new IndexedText(42, StringTable.get(42)));
                            newGameMenu.addItem(new IndexedText(43, StringTable.get(43)));
                            newGameMenu.setListener(instance);
                        }
                        g.show(newGameMenu);
                        // A fresh AiPlayer is stored before the user picks a mode, so cases 41
                        // and 42 of screen 39 build the game from this object.
                        GameSave.mainScreen = new AiPlayer();
                        break;
                    }
                    case 40: {
                        GameCanvas g = GameCanvas.getInstance();
                        // The rules text is wrapped with the help font and colour on every visit,
                        // and a new TextScreen is built each time instead of being cached.
                        String text = SoftKeys.wrapText(StringTable.get(80),
                                AssetLoader.fontHelp,
                                AssetLoader.brownColor,
                                false);

                        TextScreen textStreenHelper = new TextScreen();
                        textStreenHelper.setText(text);
                        textStreenHelper.backgroundImage = AssetLoader.listImage;
                        g.show(textStreenHelper);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (command) {
                    case 18:
                        showNameInput();
                        break;
                    case 19:
                        GameCanvas.getInstance().show(getDifficultyMenu());
                        break;
                    case 20: {
                        // Toggle the hints.
                        GameSave.setHintsEnabled(!GameSave.isHintsEnabled());
                        // The setting is read back after toggling so the label shows the stored
                        // value. optionsMenu is non-null here because it is the only menu created
                        // with ID 2.
                        String hints = GameSave.isHintsEnabled() ? StringTable.get(30) : StringTable.get(31);
                        ((IndexedText) optionsMenu.items.elementAt(2)).text = StringTable.get(20) + hints;
                        // Save the state.
                        GameSave.saveState();
                        // The label changed in place without a screen change, so a repaint is
                        // requested now as well as at the end.
                        GameCanvas.requestRepaint();
                        break;
                    }
                    case 21: {
                        GameCanvas g = GameCanvas.getInstance();
                        if (levelMenu == null) {
                            levelMenu = new ListMenu(StringTable.get(21), 21);
                            levelMenu.backgroundImage = AssetLoader.listFrame3;
                            levelMenu.addItem(new IndexedText(35, StringTable.get(35)));
                            levelMenu.addItem(new IndexedText(36, StringTable.get(36)));
                            levelMenu.addItem(new IndexedText(37, StringTable.get(37)));
                            levelMenu.addItem(new IndexedText(38, StringTable.get(38)));
                            levelMenu.addItem(new IndexedText(43, StringTable.get(43)));
                            levelMenu.setListener(instance);
                        }
                        // Maps the stored skill byte onto a row: 1, 2 and 3 go to rows 0 to 2, and
                        // 5 goes to row 3. Any other value leaves -1.
                        byte skill_level = GameSave.getSkillLevel();
                        int selected = -1;
                        switch (skill_level) {
                            case 1:
                                selected = 0;
                                break;
                            case 2:
                                selected = 1;
                                break;
                            case 3:
                                selected = 2;
                                break;
                            case 5:
                                selected = 3;
                                break;
                            default:
                                break;
                        }
                        levelMenu.selected = selected;
                        g.show(levelMenu);
                        break;
                    }
                    case 22:
                        GameCanvas.getInstance().back();
                        break;
                    default:
                        break;
                }
                break;
            // Difficulty stores the chosen item ID itself (32, 33 or 34) through setScore.
            // getDifficultyMenu maps that value back to a row.
            case 19:
                switch (command) {
                    case 22:
                        GameCanvas.getInstance().back();
                        break;
                    case 32:
                        GameSave.setScore(32);
                        // difficultyMenu exists here because only getDifficultyMenu creates a menu
                        // with ID 19. The same reasoning holds for levelMenu under case 21.
                        difficultyMenu.selected = 0;
                        break;
                    case 33:
                        GameSave.setScore(33);
                        difficultyMenu.selected = 1;
                        break;
                    case 34:
                        GameSave.setScore(34);
                        difficultyMenu.selected = 2;
                        break;
                    default:
                        break;
                }

                // saveState runs for any command on this screen, including 22 and unmatched IDs.
                GameSave.saveState();
                break;
            // Inverse of the mapping in case 2/21, so item 38 stores skill 5 and highlights row 3.
            case 21:
                switch (command) {
                    case 22:
                        GameCanvas.getInstance().back();
                        break;
                    case 35:
                        GameSave.setSkillLevel((byte) 1);
                        levelMenu.selected = 0;
                        break;
                    case 36:
                        GameSave.setSkillLevel((byte) 2);
                        levelMenu.selected = 1;
                        break;
                    case 37:
                        GameSave.setSkillLevel((byte) 3);
                        levelMenu.selected = 2;
                        break;
                    case 38:
                        GameSave.setSkillLevel((byte) 5);
                        levelMenu.selected = 3;
                        break;
                    default:
                        break;
                }

                GameSave.saveState();
                break;
            case 39:
                switch (command) {
                    case 41:
                        // Only the single-player game is saved straight away; the set-word game in
                        // case 42 is not saved here.
                        GameSave.setProfile(new WordGame(GameSave.mainScreen, null));
                        // The new game replaces the stored profile and is saved right after its
                        // screen is shown.
                        showGameScreen();
                        GameSave.saveState();
                        break;
                    case 42:
                        // This flag is set on the shared AiPlayer, so it stays true for the same
                        // setup object afterwards.
                        GameSave.mainScreen.active = true;
                        GameSave.setProfile(new WordGame(GameSave.mainScreen, null));
                        showGameScreen();
                        break;
                    case 43:
                        GameCanvas.getInstance().back();
                        break;
                    default:
                        break;
                }
                break;
            // Account menu from getOptionsMenu. Row 22 is its way out, because it has no back
            // item.
            case 44:
                switch (command) {
                    case 18:
                        showNameInput();
                        break;
                    case 19:
                        GameCanvas.getInstance().show(getDifficultyMenu());
                        break;
                    case 20: {
                        // Toggle the hints.
                        GameSave.setHintsEnabled(!GameSave.isHintsEnabled());
                        // Same toggle as case 2/20, but the label is patched on accountMenu, which
                        // also keeps the hint row at index 2.
                        String hints = GameSave.isHintsEnabled() ? StringTable.get(30) : StringTable.get(31);
                        ((IndexedText) accountMenu.items.elementAt(2)).text = StringTable.get(20) + hints;
                        // Save the state.
                        GameSave.saveState();
                        GameCanvas.requestRepaint();
                        break;
                    }
                    case 22:
                        // The main menu is shown before clearToLast runs, so the clear happens
                        // with the main menu already current. The flag change is then saved at
                        // once.
                        GameCanvas.getInstance().show(getMainMenu());
                        GameCanvas.getInstance().clearToLast();
                        GameSave.clearFirstLaunch(false);
                        GameSave.saveState();
                        break;
                    default:
                        break;
                }
                break;
            case 47:
                switch (command) {
                    case 48:
                        // Command 48 drops the stored game and persists that immediately.
                        GameSave.setProfile((WordGame) null);
                        GameSave.saveState();
                        break;
                    default:
                        break;
                }
                break;
            case 73:
                switch (command) {
                    case 3: {
                        // Built on first request and reused afterwards.
                        if (aboutText == null) {
                            aboutText = new TextScreen();
                            aboutText.setText("<cent>Balda BlueTooth" + "\n" +
                                    "<cent>версия 1.0" + "\n\n" +
                                    "(с) Разработчик:" + "\n" +
                                    "Quillworks" + "\n" +
                                    "www.quillworks.example" + "\n" +
                                    "img/images/brand/gs.png" + "\n\n" +
                                    "(с) Издатель:" + "\n" +
                                    "Ferncast" + "\n" +
                                    "www.ferncast.example" + "\n" +
                                    "img/images/brand/nomoc.png");
                            aboutText.backgroundImage = AssetLoader.listImage;
                        }

                        TextScreen menu = aboutText;
                        GameCanvas.getInstance().show(menu);
                        break;
                    }
                    case 4: {
                        if (helpText == null) {
                            helpText = new TextScreen();

                            // Wrapped once with the help font and colour at first request. Later
                            // visits reuse this text unchanged.
                            String text = SoftKeys.wrapText("<cent>Помощь\n" +
                                    "Эта игрушка - ремейк известной самой популярной народной игры. " +
                                    "Всё, что от вас требуется - это составлять слова наибольшей длины.\n" +
                                    "Вначале имеется слово из 5 букв.\n" +
                                    "Вы и другой игрок по очереди добавляете буквы и составляете словa, " +
                                    "используя добавленную букву.\n" +
                                    "сначала выбирете место, куда поставить букву, затем\n" +
                                    "внизу в алфавите, выбирете нужную букву \n" +
                                    "затем, выбирая буквы на игровом поле составьте слово и подтвердите его, нажатием кнопки - \"ОК\".\n" +
                                    "Если ничего не приходит на ум, вы можете пропустить ход, выбрав пункт меню или это произойдет автоматически, " +
                                    "по истечении отведенного на ход времени.\n" +
                                    "За каждое слово вам начисляются очки, чем слово длинней, тем больше очков.\n" +
                                    "Игра заканчивается, если все клетки игрового поля заполнены, или если больше невозможно составить ни одного слова.\n" +
                                    "Побеждает тот, кто набрал большее количество очков.\n" +
                                    "\nУправление:\n" +
                                    "перемещение по полю\\по алфавиту\n" +
                                    "4, джойстик влево - влево\n" +
                                    "6,джойстик вправо - вправо\n" +
                                    "8, джойстик вниз - вниз\n" +
                                    "2, джойстик вверх - вверх\n" +
                                    "5, центр - выбор\n" +
                                    "левая софт-кнопка - игровой счет\n" +
                                    "правая софт-кнопка - меню",
                                    AssetLoader.fontHelp, AssetLoader.brownColor, false);
                            helpText.setText(text);
                            helpText.backgroundImage = AssetLoader.listImage;
                        }

                        TextScreen menu = helpText;
                        GameCanvas.getInstance().show(menu);
                        break;
                    }
                    case 75: {
                        // Read again here rather than taken from menu construction.
                        String link = GameSave.midlet.getAppProperty("wap-link");

                        if (link != null) {
                            try {
                                // Any exception below ends the case before notifyDestroyed, so the
                                // application closes only when platformRequest returns normally.
                                GameSave.midlet.platformRequest(link);
                            } catch (ConnectionNotFoundException e) {
                                // Stay in the application if the link cannot be opened.
                                break;
                            } catch (SecurityException e) {
                                break;
                            } catch (Exception e) {
                                break;
                            }

                            GameSave.midlet.notifyDestroyed();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Every dispatch except the early back path ends with a repaint request.
        GameCanvas.requestRepaint();
    }


    /**
     * Clears the screen stack before pushing, and a fresh GameListener is built on each call.
     */
    private static void showGameScreen() {
        GameCanvas.getInstance().clearToFirst();
        GameListener gameScreen = new GameListener();
        GameCanvas.getInstance().show(gameScreen);
    }

    /**
     * Built with only an ID, so no title is passed. ID 0 and the item IDs 0, 1, 2, 73 and 5 match
     * the case labels of screen 0.
     */
    public static BaseScreen getMainMenu() {
        if (mainMenu == null) {
            mainMenu = new ListMenu(0);
            mainMenu.backgroundImage = AssetLoader.mainMenuBackground;
            mainMenu.addItem(new IndexedText(0, StringTable.get(0)));
            mainMenu.addItem(new IndexedText(1, StringTable.get(1)));
            mainMenu.addItem(new IndexedText(2, StringTable.get(2)));
            mainMenu.addItem(new IndexedText(73, StringTable.get(73)));
            mainMenu.addItem(new IndexedText(5, StringTable.get(5)));
            mainMenu.setListener(instance);
        }
        return mainMenu;
    }

    /**
     * Returns the account menu (ID 44) and rebuilds its hint label on every call, so it reflects
     * the current setting even when the menu is cached.
     */
    public static BaseScreen getOptionsMenu() {
        if (accountMenu == null) {
            accountMenu = new ListMenu(StringTable.get(44), 44);
            accountMenu.backgroundImage = AssetLoader.listFrame4;
            accountMenu.addItem(new IndexedText(18, StringTable.get(18)));
            accountMenu.addItem(new IndexedText(19, StringTable.get(19)));
            accountMenu.addItem(new IndexedText(20, ""));
            accountMenu.addItem(new IndexedText(22, StringTable.get(22)));
            accountMenu.setListener(instance);
        }

        String hints = GameSave.isHintsEnabled() ? StringTable.get(30) : StringTable.get(31);
        ((IndexedText) accountMenu.items.elementAt(2)).text = StringTable.get(20) + hints;

        return accountMenu;
    }

    /**
     * The highlighted row is recomputed from the stored difficulty on every call. For example, a
     * stored 33 selects row 1, and any value outside 32 to 34 leaves -1.
     */
    private static BaseScreen getDifficultyMenu() {
        if (difficultyMenu == null) {
            difficultyMenu = new ListMenu(StringTable.get(19), 19);
            difficultyMenu.backgroundImage = AssetLoader.listFrame4;
            difficultyMenu.addItem(new IndexedText(32, StringTable.get(32)));
            difficultyMenu.addItem(new IndexedText(33, StringTable.get(33)));
            difficultyMenu.addItem(new IndexedText(34, StringTable.get(34)));
            difficultyMenu.addItem(new IndexedText(43, StringTable.get(43)));
            difficultyMenu.setListener(instance);
        }
        int difficulty = GameSave.getScore();
        int selected = -1;
        switch (difficulty) {
            case 32:
                selected = 0;
                break;
            case 33:
                selected = 1;
                break;
            case 34:
                selected = 2;
                break;
            default:
                break;
        }
        difficultyMenu.selected = selected;
        return difficultyMenu;
    }


    /**
     * Returns null. The countdown task passes this result straight to show.
     */
    public static TextScreen getEmptyScreen() {
        return null;
    }

    /**
     * The field allows at most 8 characters of any kind and starts with the stored name. The field
     * must be appended to the form before setCurrentItem, because MIDP throws
     * IllegalStateException for an item that belongs to no Form.
     */
    private static void showNameInput() {
        Display display = Display.getDisplay(GameSave.midlet);

        Item textField = new TextField("", GameSave.getPlayerName(), 8, TextField.ANY);

        // Form which holds the text field.
        Form form = new Form(StringTable.get(45));
        String ok = "Ok";
        Command okCommand = new Command(ok, Command.OK, 0);

        form.append(textField);
        // The OK command is attached to the item rather than the form, so pressing it reaches
        // commandAction through the shared instance.
        textField.addCommand(okCommand);
        textField.setItemCommandListener(instance);
        display.setCurrentItem(textField);
    }

    /**
     * A TextField source stores its text as the player name and saves. Any item command then
     * returns the display to the game canvas.
     */
    public final void commandAction(final Command c, final Item i) {
        if (i instanceof TextField) {
            GameSave.setPlayerName(((TextField) i).getString());
            GameSave.saveState();
        }
        Display display = Display.getDisplay(GameSave.midlet);
        display.setCurrent(GameCanvas.getInstance());
    }
}
