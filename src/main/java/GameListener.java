/*
 * Runs the in-game screen of a word game played on a 5 by 5 letter grid. drawScreen paints the
 * board, the status line, the letter picker, the soft-key labels, the menus and a result dialog.
 * onKeyPressed moves a cursor and steps the state field through idle, letter picking, word tracing
 * and pause. Both methods lock the WordGame object, so a frame is never drawn while a key is being
 * handled, and startPlayback waits on that same monitor while the pause screen is shown. The
 * constructor registers this screen with the game, and the other public methods start or stop a
 * replay, show the countdown and close a level.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameListener extends BaseScreen {
    /**
     * State codes kept in state. onKeyPressed compares against the literal 0 and assigns 0 for
     * idle, so STATE_IDLE must stay 0.
     */
    private static byte STATE_IDLE = 0;
    private static byte STATE_SELECT_LETTER = 1;
    private static byte STATE_BUILD_WORD = 2;
    private static byte STATE_CONFIRM_WORD = 3;
    private static byte STATE_MENU = 4;
    /**
     * Result dialog kinds kept in dialogKind. onKeyPressed writes the literals 0, 2 and 3 for the
     * win, quit and timeout dialogs, so these numbers must keep their values.
     */
    private static byte DIALOG_WIN = 0;
    private static byte DIALOG_LOSE = 1;
    private static byte DIALOG_QUIT = 2;
    private static byte DIALOG_TIMEOUT = 3;
    private static byte DIALOG_PAUSE = 4;
    private static byte DIALOG_HINT = 5;
    private static byte DIALOG_BONUS = 6;
    // holds the state to return to when the pause screen is closed
    private static byte STATE_NONE = -1;
    /**
     * Placeholder title and body for the result dialog until dialogKind picks the real texts.
     */
    static final String EMPTY = "";
    static final int COLOR_HIGHLIGHT = 16776960; // yellow highlight of the chosen letter
    /**
     * Chooses the title, body and buttons of the result dialog. It is read only while resultOpen
     * is true.
     */
    private byte dialogKind;
    /**
     * True while the overlay chosen by menuCursor.right is shown. While it is set the board cursor
     * does not move, and only UP, DOWN and FIRE can reach the game menu or the confirmation box.
     */
    private boolean menuOpen = false;
    /**
     * Opened only through setResultOpen, and cleared there, in closeResult, in resetFlags and in
     * startPlayback. While it is true, soft keys are ignored and only UP, DOWN and FIRE are
     * handled.
     */
    private boolean resultOpen = false;
    /**
     * Both fields are set by setElapsedTime. When timerRunning is true and the game is running,
     * the status line shows timeLeft instead of a fixed message.
     */
    private boolean timerRunning = false;
    private int timeLeft;
    /**
     * Becomes true once the traced path includes the cell at puzzle.selectedRow and
     * selectedColumn. The left soft key submits the word only then; otherwise it clears the
     * selection.
     */
    private boolean pathComplete = false;
    /**
     * Y of the countdown text. Nothing in this class changes it, so the countdown is drawn at the
     * top edge.
     */
    private int messageY = 0;
    // cells of the word being traced
    private Vector moveHistory = new Vector();
    private HintAnimationTask playbackTask; // task that replays the last move on the board
    /**
     * Timer that runs playbackTask. stopPlayback and onHide cancel it and set it to null;
     * clearPlayback cancels it but keeps the reference.
     */
    private Timer playbackTimer;
    private int cursorRow = 0; // board cursor, first grid index (horizontal on screen)
    private int cursorCol = 0; // board cursor, second grid index (vertical on screen)

    /**
     * Current input mode, one of the STATE_ codes. drawScreen reads it to choose tile styles, the
     * letter picker, the soft-key labels and the pause screen.
     */
    private byte state;
    private boolean[] emptyRow = {false, false, false, false, false}; // all-false row used to clear visited
    private boolean[][] visited = new boolean[5][5]; // cells which user was passed within current word drawing
    private BitmapFont buttonFont;
    private BitmapFont letterFont;
    private BitmapFont textFont;
    private int gridX = AssetLoader.cellWidth; // left edge of the board
    private int gridY = AssetLoader.cellHeight; // top edge of the board
    /**
     * Top y of the first letter-picker row. Further rows lie letterFont.getCharHeight() below it.
     */
    private int lineOffset = AssetLoader.boardHeight;
    /**
     * Pixel steps between neighbouring cells, across and then down. cellHeight also sets the
     * default menu top at six cell heights.
     */
    private int cellWidth = AssetLoader.tileSize;
    private int cellHeight = AssetLoader.tileGap;
    private static short[] letterOffsets = new short[AssetLoader.alphabetChars.length()]; // x offset of each letter inside its row of the letter picker
    private static boolean offsetsComputed = false; // whether letterOffsets has been filled
    /**
     * Position of the highlighted letter in AssetLoader.alphabetChars while picking. It is reset
     * to 0 each time letter picking starts.
     */
    private int letterIndex;
    private int rowLength = AssetLoader.padding; // letters per row in the letter picker
    /**
     * Letters of the traced path, in the order they were chosen. The left soft key passes it to
     * puzzle.submitWord.
     */
    private StringBuffer typedWord = new StringBuffer(10);
    /**
     * Together with lastCol, this is the cell that the next traced cell must share a side with.
     */
    private int lastRow; // first grid index of the last cell added to the word
    private int lastCol; // second grid index of the last cell added to the word
    private final WordGame puzzle; // game being played

    /**
     * Both sizes start from the canvas, but every frame that has a background image replaces them
     * with the image size. The status line and the menus are laid out against these values.
     */
    private int screenWidth = (GameCanvas.getInstance()).getWidth();
    private int screenHeight = (GameCanvas.getInstance()).getHeight();
    private Image arrowIcon; // selection marker in menus and dialogs
    /**
     * Used as a plain record rather than a rectangle. right picks the overlay (1 score panel, 2
     * game menu, 3 confirmation box), bottom the game menu variant, top the highlighted row and
     * left the row count.
     */
    private Bounds menuCursor = new Bounds(this); // cursor of menu
    /**
     * Starting x of the game menu and confirmation box, which reach to 5 pixels short of the right
     * edge.
     */
    private int listMargin = AssetLoader.smallGap; // horizontal margin of the score panel
    private int sidePanelX = AssetLoader.letterOffset; // X
    private int arrowOffset = AssetLoader.panelHeight; // horizontal offset of the selection marker
    /**
     * Reused to build the countdown and score texts, so each frame needs no new strings for them.
     */
    private StringBuffer scratchBuffer = new StringBuffer(10);

    /**
     * Loads images and fonts, takes the current saved game and registers this screen with it. It
     * then fills the shared letter offsets once per class and lets a game that already has a word
     * refresh it.
     */
    public GameListener() {
        resetState();
        backgroundImage = AssetLoader.gameScreenImage;
        arrowIcon = AssetLoader.menuSelectorBig;
        buttonFont = AssetLoader.fontFirst;
        letterFont = AssetLoader.fontAlphabet;
        textFont = AssetLoader.fontThird;
        puzzle = GameSave.getProfile();
        puzzle.addListener(this);
        puzzle.setListener(this);
        // The offsets are static, so they are measured with the letter font of the first screen
        // built. The first letter of each picker row keeps the array default of 0. Example with
        // rowLength 10: index 10 starts a new row at 0, and index 11 gets the width of letter 10
        // plus 2.
        if (!offsetsComputed) { // if we did not computed letter offsets yet
            int letterCount = AssetLoader.alphabetChars.length(); //how much letters we have
            for (int idx = 0; idx < letterCount; ++idx) {
                if (idx > 0 && idx % rowLength != 0) {
                    char prevChar = AssetLoader.alphabetChars.charAt(idx - 1);
                    letterOffsets[idx] = letterOffsets[idx - 1]; // start after the previous letter
                    letterOffsets[idx] += (short) letterFont.charWidth(prevChar); // plus letter width
                    letterOffsets[idx] += 2; // and plus a small gap
                }
            }
            offsetsComputed = true;
        }
        if (puzzle.word != null) { // if we already have word
            puzzle.refresh(); // refresh our word
        }
    }

    /**
     * Begins a fresh path. It closes the menu and forgets the typed letters, the move history and
     * the visited cells, but keeps state, the cursor and letterIndex, which callers set after
     * calling it.
     */
    private void resetState() {
        menuOpen = false;
        pathComplete = false; // the new turn's path has not yet passed its new letter
        typedWord.setLength(0); // make "Buffer" to "zero"
        moveHistory.removeAllElements(); //make it zero
        for (int rowIdx = 0; rowIdx < visited.length; ++rowIdx) { // mark all cells as not visited
            // The grid is square, so visited.length also equals the length of each row being
            // cleared.
            System.arraycopy(emptyRow, 0, visited[rowIdx], 0, visited.length);
        }
    }

    /**
     * Draws one letter tile from AssetLoader.alphabetImage at (x + 2, y + 2). sheetRow picks the
     * style band: 0 for the selected cell, 4 plain, 8 under the cursor, 12 on the traced path.
     * altSheetRow is the letter's index in the alphabet string. The method clips to one tile,
     * draws the whole sheet shifted so the wanted tile falls inside the clip, then restores the
     * caller's clip.
     */
    private void drawTile(int sheetRow, int x, int y, int altSheetRow) {
        int savedClipX = canvas.graphics.getClipX();
        int savedClipY = canvas.graphics.getClipY();
        int savedClipWidth = canvas.graphics.getClipWidth();
        int savedClipHeight = canvas.graphics.getClipHeight();
        int sheetRowOffset = 0;
        // the sprite sheet holds 8 letters per row
        while (altSheetRow >= 8) {
            altSheetRow -= 8;
            ++sheetRowOffset;
        }
        // Example: band 4 with letter 19 leaves altSheetRow 3 and sheetRowOffset 2. The sheet is
        // then shifted left by three AssetLoader.rowHeight and up by six AssetLoader.columnWidth.
        canvas.graphics.setClip(x + 2, y + 2, AssetLoader.rowHeight, AssetLoader.columnWidth);
        canvas.graphics.drawImage(AssetLoader.alphabetImage, x + 2 - altSheetRow * AssetLoader.rowHeight, y + 2 + -(sheetRow + sheetRowOffset) * AssetLoader.columnWidth, Graphics.TOP | Graphics.LEFT);
        // The saved clip must be restored because everything else in drawScreen draws through the
        // same Graphics object.
        canvas.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * That's main function which responsible for all printed on screen,
     * and here we drawn whole GAME on screen
     */
    public final void drawScreen() {
        // Locking the game keeps its cells, scores and word lists from changing mid-frame through
        // code that locks the same object, and keeps drawing apart from onKeyPressed.
        synchronized (puzzle) {
            // only if we are on menu (pause)
            if (state == STATE_MENU) {
                // The pause screen replaces the whole frame and returns early, so neither the
                // board nor any overlay shows under it.
                canvas.drawImage(AssetLoader.listFrame1, 0, 0, Graphics.TOP | Graphics.LEFT);
                int textStartX = buttonFont.stringWidth(StringTable.get(71));
                // Centres text 71 across AssetLoader.screenHalfWidth, which this screen uses as
                // its horizontal span. AssetLoader.screenWidth serves as the bottom y of the
                // soft-key line.
                textStartX = (AssetLoader.screenHalfWidth - textStartX) >> 1;
                int textStartY = AssetLoader.bottomMargin - buttonFont.getCharHeight() - 10;
                buttonFont.drawStringFast(canvas, textStartX, textStartY, StringTable.get(71));
                // Only a left soft-key label is drawn, matching the left soft key that leaves the
                // pause state in onKeyPressed.
                AssetLoader.fontFirst.drawStringFast(canvas, 10, AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(), StringTable.get(43));
                return;
            }
            if (backgroundImage != null) {
                canvas.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                screenWidth = backgroundImage.getWidth();
                screenHeight = backgroundImage.getHeight();
            }
            // A replay in progress counts as not running, so the status line and the soft-key
            // labels behave as they do for a stopped game.
            boolean running = puzzle.isRunning() && playbackTask == null;
            boolean hasWord = puzzle.word != null;
            String message = null;
            // With a word and an unfinished game, the status is the countdown when running and
            // timed, text 23 when running without a countdown, and text 24 when stopped. A
            // finished game compares score with puzzle.player.priority to pick text 25, 26 or 27.
            // No word yet gives text 46.
            if (hasWord) {
                if (!puzzle.complete) { // if game not completed
                    if (running) { // game is running and no replay is shown
                        if (timerRunning) {
                            scratchBuffer.setLength(0);
                            scratchBuffer.append(StringTable.get(28));
                            scratchBuffer.append(timeLeft);
                            scratchBuffer.append(' ');
                            scratchBuffer.append(StringTable.get(29));
                            int textWidth = buttonFont.bufferWidth(scratchBuffer);
                            // Shift binds looser than minus, so x is (screenWidth - textWidth) /
                            // 2. For example, 176 and 60 give 58.
                            buttonFont.drawBuffer(canvas, screenWidth - textWidth >> 1, messageY, scratchBuffer);
                        } else {
                            message = StringTable.get(23);
                        }
                    } else {
                        message = StringTable.get(24);
                    }
                } else if (puzzle.score > puzzle.player.priority) { // our score is higher
                    message = StringTable.get(25);
                } else if (puzzle.score < puzzle.player.priority) { // opponent score is higher
                    message = StringTable.get(26);
                } else { // if scores are equal
                    message = StringTable.get(27);
                }
            } else {
                message = StringTable.get(46);
            }
            if (message != null) {
                int textWidth = buttonFont.stringWidth(message);
                // Centres the message vertically in the band above the board: gridY 30 with a char
                // height of 12 gives y 9.
                int textY = gridY - buttonFont.getCharHeight() >> 1;
                buttonFont.drawStringFast(canvas, screenWidth - textWidth >> 1, textY, message);
            }
            boolean inWordMode = state == STATE_BUILD_WORD || state == STATE_CONFIRM_WORD; // if constructing word or confirm word
            // The first index runs across the screen and the second down it, matching cursorRow
            // and cursorCol.
            for (int rowIdx = 0; rowIdx < 5; ++rowIdx) {
                for (int colIdx = 0; colIdx < 5; ++colIdx) {
                    int cellX = gridX + rowIdx * cellWidth;
                    int cellY = gridY + colIdx * cellHeight;
                    char cellChar = puzzle.cells[rowIdx][colIdx];
                    // On the cursor cell, a filled cell uses style band 8 and an empty one shows
                    // the cube3Image placeholder.
                    if ((cursorRow == rowIdx && cursorCol == colIdx)) {
                        if (puzzle.cells[rowIdx][colIdx] != WordGame.N) {
                            drawTile(8, cellX, cellY, AssetLoader.alphabetChars.indexOf(cellChar));
                        } else {
                            canvas.drawImage(AssetLoader.cube3Image, cellX + 2, cellY + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Traced cells use band 12 only while building or confirming a word, so
                        // the path highlight disappears as soon as the mode goes back to idle.
                        if (inWordMode && visited[rowIdx][colIdx]) {
                            drawTile(12, cellX, cellY, AssetLoader.alphabetChars.indexOf(cellChar));
                        } else if (puzzle.cells[rowIdx][colIdx] != WordGame.N && (rowIdx != puzzle.selectedRow || colIdx != puzzle.selectedColumn) || ((!hasWord) && colIdx == 2)) {
                            int letterIndex;
                            if ((letterIndex = AssetLoader.alphabetChars.indexOf(cellChar)) != -1) {
                                drawTile(4, cellX, cellY, letterIndex);
                            } else {
                                canvas.drawImage(AssetLoader.cubeImage, cellX + 2, cellY + 2, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (rowIdx == puzzle.selectedRow && colIdx == puzzle.selectedColumn) {
                            drawTile(0, cellX, cellY, AssetLoader.alphabetChars.indexOf(cellChar));
                        }
                    }
                }
            }
            // Highlights the letter at letterIndex in the picker rows below the board. Its x is
            // letterOffsets plus a margin of 10.
            if (state == STATE_SELECT_LETTER) { // if we are select letters
                char currentChar = AssetLoader.alphabetChars.charAt(letterIndex);
                int letterIdx = AssetLoader.alphabetChars.indexOf(currentChar);
                int drawY = lineOffset;
                int localY;
                if ((localY = letterIndex) >= rowLength) {   // here we compute the row of the chosen letter
                    localY -= rowLength;
                    drawY += letterFont.getCharHeight();
                }
                // The two checks place the highlight at most two rows below lineOffset. Example:
                // with rowLength 11, letterIndex 25 gives localY 14, which is still at least 11,
                // so the highlight goes two rows down.
                if (localY >= rowLength) {
                    drawY += letterFont.getCharHeight();
                }
                if (state == STATE_SELECT_LETTER) {
                    canvas.setColor(COLOR_HIGHLIGHT);
                    int defaultWidth = letterFont.charWidth(currentChar);
                    int fontWidth = AssetLoader.fontSecond.charWidth(currentChar);
                    // With an image font, the glyph is redrawn over a yellow box of its own width.
                    // Otherwise fontSecond draws it, centred on the picker glyph and
                    // bottom-aligned with the picker row. Example: widths 12 and 8 give offsetY 2,
                    // so the box starts 2 pixels further left.
                    if (letterFont.hasImage()) {
                        canvas.fillRect(10 + letterOffsets[letterIdx], drawY, defaultWidth, letterFont.getCharHeight());
                        letterFont.drawChar(canvas, 10 + letterOffsets[letterIdx], drawY, currentChar);
                    } else {
                        int offsetY = (fontWidth - defaultWidth) >> 1;
                        canvas.fillRect(10 + letterOffsets[letterIdx] - offsetY, (drawY + letterFont.getCharHeight()) - AssetLoader.fontSecond.getCharHeight(), fontWidth, AssetLoader.fontSecond.getCharHeight());
                        AssetLoader.fontSecond.drawChar(canvas, (10 + letterOffsets[letterIdx]) - offsetY, (drawY + letterFont.getCharHeight()) - AssetLoader.fontSecond.getCharHeight(), currentChar);
                    }
                }
            }
            if (running && state == STATE_BUILD_WORD && typedWord.length() > 0) { //if a word is being typed
                // Labels 70 and 50 pair with onKeyPressed: in this state the left soft key submits
                // the traced word and the right one cancels it.
                AssetLoader.fontFirst.drawStringFast(canvas, 10, AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(), StringTable.get(70));
                int keyWidth = AssetLoader.fontFirst.stringWidth(StringTable.get(50));
                AssetLoader.fontFirst.drawStringFast(canvas, (AssetLoader.screenHalfWidth - keyWidth) - 10, AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(), StringTable.get(50));
            } else {
                // Otherwise the labels stand for the score panel on the left soft key and the game
                // menu on the right one.
                AssetLoader.fontFirst.drawStringFast(canvas, 10, AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(), StringTable.get(6));
                int menuWidth = AssetLoader.fontFirst.stringWidth(StringTable.get(7));
                AssetLoader.fontFirst.drawStringFast(canvas, (AssetLoader.screenHalfWidth - menuWidth) - 10, AssetLoader.screenWidth - AssetLoader.fontFirst.getCharHeight(), StringTable.get(7));
            }
            // main menu draw
            if (menuOpen) {
                // switchAvailable matches hasAI in onKeyPressed. When it is false, text 72 is
                // added to the game menu, and the row counts set by the right soft key grow by
                // one.
                boolean switchAvailable = this.puzzle.player.type != 1;
                int lineHeight = this.textFont.getCharHeight();
                // Overlays start six cell heights down, so cellHeight 20 gives y 120. Game menu
                // variants then move the top so the box just fits their rows.
                int menuTopY = (this.cellHeight << 1) * 3;
                this.canvas.setColor(AssetLoader.yellowColor);
                // Score panel: the game's found words sit on the left under the player name, and
                // puzzle.player.items sit on the right under its title. Scores go below, and each
                // list shows only its newest entries.
                if (this.menuCursor.right == 1) {
                    // Rows that fit between the header line and the bottom score line. Example:
                    // screenHeight 208, menuTopY 120 and lineHeight 12 give (208 - 120 - 24 - 3) /
                    // 12 = 5.
                    int visibleRows = (this.screenHeight - menuTopY - (lineHeight << 1) - 3) / this.textFont.getCharHeight();
                    this.canvas.fillRect(this.listMargin, menuTopY, this.screenWidth - (this.listMargin << 1), (this.screenHeight - menuTopY) - 1);
                    int listStartY = menuTopY + lineHeight + 2;
                    this.textFont.drawStringFast(this.canvas, this.listMargin + 4, listStartY - lineHeight, GameSave.getPlayerName());
                    Vector words;
                    int wordCount = (words = this.puzzle.foundWords).size();
                    int scrollStart = 0;
                    // A list longer than the box is cut at the front. Twelve words with 5 visible
                    // rows start at index 7, so the latest words stay in view.
                    if (wordCount > visibleRows) {
                        scrollStart = wordCount - visibleRows;
                    }
                    int idx = scrollStart;
                    while (idx < wordCount) {
                        String word = (String) words.elementAt(idx);
                        this.textFont.drawString(this.canvas, this.listMargin + 4, listStartY + (idx - scrollStart) * lineHeight, word);
                        ++idx;
                    }
                    // Middle of the box, where the right column and the vertical separator begin.
                    int rightColumnX = this.listMargin + ((this.screenWidth - (this.listMargin << 1)) >> 1);
                    this.textFont.drawStringFast(this.canvas, rightColumnX + 4, listStartY - lineHeight, this.puzzle.player.getTitle());
                    Vector items;
                    int itemCount = (items = this.puzzle.player.items).size();
                    scrollStart = 0;
                    if (itemCount > visibleRows) {
                        scrollStart = itemCount - visibleRows;
                    }
                    idx = scrollStart;
                    while (idx < itemCount) {
                        String item = (String) items.elementAt(idx);
                        this.textFont.drawString(this.canvas, rightColumnX + 4, listStartY + (idx - scrollStart) * lineHeight, item);
                        ++idx;
                    }
                    this.scratchBuffer.setLength(0);
                    this.scratchBuffer.append(this.puzzle.score);
                    this.scratchBuffer.append(' ');
                    this.scratchBuffer.append(StringTable.get(8));
                    int scoreWidth = this.textFont.bufferWidth(this.scratchBuffer);
                    // Each score is drawn on the bottom line, under its own column.
                    this.textFont.drawBuffer(this.canvas, (this.listMargin + (rightColumnX - scoreWidth)) >> 1, this.screenHeight - lineHeight, this.scratchBuffer);
                    this.scratchBuffer.setLength(0);
                    this.scratchBuffer.append(this.puzzle.player.priority);
                    this.scratchBuffer.append(' ');
                    this.scratchBuffer.append(StringTable.get(8));
                    this.textFont.drawBuffer(this.canvas, rightColumnX + ((rightColumnX - this.listMargin - scoreWidth) >> 1), this.screenHeight - lineHeight, this.scratchBuffer);
                    this.canvas.drawImage(AssetLoader.skrepImage,
                            (this.screenWidth - AssetLoader.skrepImage.getWidth()) >> 1,
                            this.screenHeight - AssetLoader.skrepImage.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                    this.canvas.setColor(0);
                    this.canvas.drawLine(rightColumnX, menuTopY, rightColumnX, this.screenHeight);
                    this.canvas.drawLine(this.listMargin, listStartY, this.screenWidth - this.listMargin, listStartY);
                } else if (this.menuCursor.right == 2) {
                    // Rows here are 3 pixels tighter than the font height.
                    lineHeight -= 3;
                    int menuItem = menuCursor.bottom;
                    // Box heights in rows: variant 1 takes 7, or 8 when text 72 is shown. Variant
                    // 2 takes 3. Variant 3 takes 4, or 5 with text 72. Variant 4 takes 4.
                    if (menuItem == 1) {
                        if (switchAvailable) {
                            menuTopY = this.screenHeight - (lineHeight << 3) + lineHeight;
                        } else {
                            menuTopY = this.screenHeight - (lineHeight << 3);
                        }
                    } else if (menuItem == 4) {
                        menuTopY = this.screenHeight - (lineHeight << 2);
                    } else if (menuItem == 2) {
                        menuTopY = this.screenHeight - (lineHeight << 1) - lineHeight;
                    } else if (menuItem == 3) {
                        if (!switchAvailable) {
                            menuTopY = this.screenHeight - (lineHeight << 2) - lineHeight;
                        } else {
                            menuTopY = this.screenHeight - (lineHeight << 2);
                        }
                    }
                    int boxWidth = this.screenWidth - this.sidePanelX - 5;
                    this.canvas.fillRect(this.sidePanelX, menuTopY, boxWidth, (this.screenHeight - menuTopY) - 1);
                    String title = StringTable.get(7);
                    int titleWidth = this.textFont.stringWidth(title);
                    this.textFont.drawStringFast(this.canvas, this.sidePanelX + ((((this.screenWidth - this.sidePanelX) - titleWidth) >> 1)), menuTopY, title);
                    int drawY = menuTopY + lineHeight;
                    // The row order must match the FIRE handling. Variant 1 lists texts 9, 10, 72
                    // when shown, 11, 12, then 13. Variant 3 lists 9, 72 when shown, then 13.
                    // Variant 4 lists 12 then 13, and variant 2 lists only 13.
                    if (menuItem == 1 || menuItem == 3) {
                        this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(9));
                        drawY += lineHeight;
                        // These writes leave menuCursor.bottom as it was: 3 for variant 3, and 1
                        // again for variant 1.
                        this.menuCursor.bottom = 3;
                        if (menuItem == 1) {
                            this.menuCursor.bottom = 1;
                            this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(10));
                            drawY += lineHeight;
                        }
                        if (!switchAvailable) {
                            this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(72));
                            drawY += lineHeight;
                        }
                        if (menuItem == 1) {
                            this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(11));
                            drawY += lineHeight;
                            this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(12));
                            drawY += lineHeight;
                        }
                    } else if (menuItem == 4) {
                        this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(12));
                        drawY += lineHeight;
                    }
                    this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(13));
                    // The arrow is centred on row menuCursor.top, counted from the first row under
                    // the title.
                    this.canvas.drawImage(this.arrowIcon,
                            this.sidePanelX + 4 + this.arrowOffset,
                            (menuTopY + lineHeight) + this.menuCursor.top * lineHeight + ((lineHeight - this.arrowIcon.getHeight()) >> 1),
                            Graphics.TOP | Graphics.LEFT);
                    this.canvas.drawImage(AssetLoader.skrepImage,
                            this.sidePanelX + boxWidth - (AssetLoader.skrepImage.getWidth() << 1),
                            this.screenHeight - AssetLoader.skrepImage.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    // Two-row confirmation box (texts 15 and 16), reached from text 10 of game
                    // menu variant 1. The FIRE branch after the game menu case in onKeyPressed
                    // acts on it.
                    int boxWidth = this.screenWidth - this.sidePanelX - 5;
                    this.canvas.fillRect(this.sidePanelX, menuTopY, boxWidth, (this.screenHeight - menuTopY) - 1);
                    String title = StringTable.get(14);
                    int titleWidth = this.textFont.stringWidth(title);
                    this.textFont.drawStringFast(this.canvas, this.sidePanelX + ((((this.screenWidth - this.sidePanelX) - titleWidth) >> 1)), menuTopY, title);
                    int drawY = menuTopY + lineHeight;
                    this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY, StringTable.get(15));
                    this.textFont.drawStringFast(this.canvas, this.sidePanelX + 4, drawY + lineHeight, StringTable.get(16));
                    // Here the arrow sits 30 percent of a row below the row top, instead of being
                    // centred by the icon height.
                    this.canvas.drawImage(this.arrowIcon,
                            this.sidePanelX + 4 + this.arrowOffset,
                            (menuTopY + lineHeight) + this.menuCursor.top * lineHeight + ((int) ((lineHeight * 0.3))),
                            Graphics.TOP | Graphics.LEFT);
                    this.canvas.drawImage(AssetLoader.skrepImage,
                            this.sidePanelX + boxWidth - (AssetLoader.skrepImage.getWidth() << 1),
                            this.screenHeight - AssetLoader.skrepImage.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            // result dialog
            if (resultOpen) {
                // The box is the horizontal span less 10 wide and AssetLoader.panelWidth high. It
                // is centred both ways, with AssetLoader.screenWidth taken as the vertical extent.
                int boxWidth = AssetLoader.screenHalfWidth - 10;
                int boxHeight = AssetLoader.panelWidth;
                int boxX = (AssetLoader.screenHalfWidth - boxWidth) >> 1;
                int boxY = (AssetLoader.screenWidth - boxHeight) >> 1;
                int lineHeight = this.textFont.getCharHeight();
                this.canvas.setColor(AssetLoader.yellowColor);
                this.canvas.fillRect(boxX, boxY, boxWidth, boxHeight);
                String title = EMPTY;
                String body = EMPTY;
                // The win, quit, timeout, hint, pause and bonus bodies come from
                // StringTable.getFormatted. The lose body is built around texts 58 and 59 and then
                // wrapped to the box width.
                if (this.dialogKind == DIALOG_WIN) {
                    title = StringTable.get(51);
                    body = StringTable.getFormatted(57);
                } else if (this.dialogKind == DIALOG_QUIT) {
                    title = StringTable.get(63);
                    body = StringTable.getFormatted(64);
                } else if (this.dialogKind == DIALOG_LOSE) {
                    title = StringTable.get(56);
                    body = StringTable.get(58) + (String) null + StringTable.get(59);
                    body = SoftKeys.wrapText(body, this.textFont, boxWidth, false);
                } else if (this.dialogKind == DIALOG_TIMEOUT) {
                    title = StringTable.get(63);
                    body = StringTable.getFormatted(65);
                } else if (this.dialogKind == DIALOG_HINT) {
                    title = StringTable.get(63);
                    body = StringTable.getFormatted(66);
                } else if (this.dialogKind == DIALOG_PAUSE) {
                    title = StringTable.get(63);
                    body = StringTable.getFormatted(67);
                } else if (this.dialogKind == DIALOG_BONUS) {
                    title = StringTable.get(63);
                    body = StringTable.getFormatted(79);
                }
                int titleWidth = this.textFont.stringWidth(title);
                this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - titleWidth) >> 1))), boxY, title);
                int lineStart = 0;
                int drawY = AssetLoader.innerPadding + lineHeight;
                int lineEnd;
                // draw the body line by line, split at '\n'
                while (true) {
                    // 10 is the '\n' character. The last line ends at the body's length, and an
                    // empty body still draws one empty line before the loop stops.
                    if ((lineEnd = body.indexOf(10, lineStart)) == -1) {
                        lineEnd = body.length();
                    }
                    String line = body.substring(lineStart, lineEnd);
                    titleWidth = this.textFont.stringWidth(line);
                    this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - titleWidth) >> 1))), boxY + drawY, line);
                    // Body lines are 3 pixels tighter than the font height, as in the game menu.
                    drawY += lineHeight - 3;
                    if (lineEnd == body.length()) {
                        break;
                    }
                    lineStart = lineEnd + 1;
                }
                int buttonX = 0;
                int buttonY = 0;
                String buttonLabel;
                // Every kind except DIALOG_LOSE shows the single label 62, two lines above the box
                // bottom. The lose dialog shows 15 and 16 on two lines and keeps the wider of
                // their widths in buttonX.
                if (this.dialogKind == DIALOG_WIN) {
                    buttonY = boxY + boxHeight - (lineHeight << 1);
                    buttonLabel = StringTable.get(62);
                    buttonX = this.textFont.stringWidth(buttonLabel);
                    this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - buttonX) >> 1))), buttonY, buttonLabel);
                } else if (this.dialogKind == DIALOG_QUIT || this.dialogKind == DIALOG_TIMEOUT || this.dialogKind == DIALOG_HINT || this.dialogKind == DIALOG_PAUSE || this.dialogKind == DIALOG_BONUS) {
                    buttonY = boxY + boxHeight - (lineHeight << 1);
                    buttonLabel = StringTable.get(62);
                    buttonX = this.textFont.stringWidth(buttonLabel);
                    this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - buttonX) >> 1))), buttonY, buttonLabel);
                } else if (this.dialogKind == DIALOG_LOSE) {
                    buttonY = boxY + boxHeight - (lineHeight << 1);
                    buttonLabel = StringTable.get(15);
                    buttonX = this.textFont.stringWidth(buttonLabel);
                    this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - buttonX) >> 1))), buttonY, buttonLabel);
                    buttonLabel = StringTable.get(16);
                    int buttonWidth = this.textFont.stringWidth(buttonLabel);
                    if (buttonWidth > buttonX) {
                        buttonX = buttonWidth;
                    }
                    this.textFont.drawStringFast(this.canvas, boxX + ((((boxWidth - buttonWidth) >> 1))), buttonY + lineHeight, buttonLabel);
                }
                // The arrow sits 10 pixels right of the widest button label and moves down one
                // line per menuCursor.top. setResultOpen sets top to 0 when the dialog opens.
                this.canvas.drawImage(this.arrowIcon,
                        boxX + (boxWidth >> 1) + (buttonX >> 1) + 10,
                        buttonY + this.menuCursor.top * lineHeight + ((this.textFont.getCharHeight() - this.arrowIcon.getHeight()) >> 1),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Sends key releases through the press handler, so each release is handled like another press
     * of the same key.
     */
    protected final void onKeyReleased(int keyCode) {
        onKeyPressed(keyCode);
    }

    /**
     * Handles every key on this screen. Soft keys open, close or act on the menus and on the
     * traced word. FIRE, UP, DOWN, LEFT and RIGHT drive the result dialog, the open menu, the
     * letter picker or the board cursor, depending on the overlay and state. It repaints at the
     * end unless an early return skips that.
     */
    protected final void onKeyPressed(int keyCode) {
        synchronized (puzzle) { // lock the game while changing it
            // hasAI equals switchAvailable in drawScreen and decides whether text 72 is left out
            // of the game menu.
            boolean hasAI = puzzle.player.type != 1;
            // game is running and no replay is shown
            boolean hasWord = puzzle.isRunning() && playbackTask == null;
            // a word is already on the board
            boolean hasTypedWord = puzzle.word != null;
            GameCanvas gameCanvas = GameCanvas.getInstance();
            int mappedKey = gameCanvas.getGameAction(keyCode); // compute key command
            int selectedItem;
            // Soft keys are matched on the raw key code before the game action. They work in every
            // state except while a result dialog is open.
            if (keyCode == SoftKeys.leftKey || keyCode == SoftKeys.rightKey) { // soft keys
                if (resultOpen) {
                    return;
                }
                // bottom -1 means no game menu variant, and left, the row count, goes back to 0.
                menuCursor.bottom = -1;
                menuCursor.left = 0;
                // With any menu open, a soft key only closes it.
                if (menuOpen) {
                    menuOpen = false;
                    GameCanvas.requestRepaint();
                    return;
                }
                if (keyCode == SoftKeys.leftKey) {
                    // left soft key on the pause screen returns to the previous state
                    if (this.state == STATE_MENU) {
                        // Goes back to the state saved in STATE_NONE when the pause began.
                        // notifyAll wakes a startPlayback waiting on the game, which is allowed
                        // because this code holds the game's monitor.
                        state = STATE_NONE;
                        // resume
                        AssetLoader.stopSound();
                        this.puzzle.setCountdownPaused(false);
                        this.puzzle.notifyAll();
                    } // a word is being typed: submit it
                    else if (hasWord && state == STATE_BUILD_WORD && typedWord.length() > 0) {
                        this.menuOpen = false;
                        GameListener view = this;
                        // Only a path through the newly placed letter is submitted; any other path
                        // just drops the selection.
                        if (!(view.pathComplete && ((view.state) == STATE_BUILD_WORD) && view.typedWord.length() > 0)) {
                            view.puzzle.clearSelection();
                        } else {
                            // submitWord results: 1 plays sound 7 and saves, 3 opens the win
                            // dialog, 4 the quit dialog and 2 the timeout dialog. Other values
                            // open nothing. The literals 0, 2 and 3 are DIALOG_WIN, DIALOG_QUIT
                            // and DIALOG_TIMEOUT.
                            selectedItem = view.puzzle.submitWord(view.typedWord);
                            if (selectedItem == 1) {
                                AssetLoader.playSound(7);
                                GameSave.saveState();
                            } else if (selectedItem == 3) {
                                GameListener view2 = this;
                                view2.dialogKind = 0;
                                view2.setResultOpen(true);
                            } else if (selectedItem == 4) {
                                GameListener view2 = this;
                                view2.dialogKind = 2;
                                view2.setResultOpen(true);
                            } else if (selectedItem == 2) {
                                GameListener view2 = this;
                                view2.dialogKind = 3;
                                view2.setResultOpen(true);
                            }
                        }
                        // Whatever the result, input goes back to idle.
                        this.state = 0;
                    } else {
                        // Otherwise the left soft key opens the score panel. bottom stays -1
                        // there, so no other key acts until a soft key closes the panel.
                        menuOpen = true;
                        menuCursor.right = 1; // score panel
                        AssetLoader.playSound(1);
                    }
                    GameCanvas.requestRepaint();
                    return;
                }
                // While a word is being traced, the right soft key cancels it; otherwise it opens
                // the game menu.
                if (hasWord && (state == STATE_BUILD_WORD) && typedWord.length() > 0) {
                    menuOpen = false; // cancel the word being typed
                    state = 0;
                    puzzle.clearSelection();
                } else {
                    menuOpen = true;
                    menuCursor.right = 2; // game menu
                    menuCursor.top = 0;
                    menuCursor.bottom = 2;
                    menuCursor.left = 1;
                    // A finished game gets variant 4 with 2 rows, and a game with no word yet
                    // keeps variant 2 with 1 row. A running game gets variant 1 with 5 or 6 rows.
                    // A game with a word that is not running, for example during a replay, gets
                    // variant 3 with 2 or 3 rows.
                    if (puzzle.complete || !hasTypedWord) {
                        if (puzzle.complete) {
                            menuCursor.bottom = 4;
                            menuCursor.left = 2;
                        }
                    } else if (hasWord) {
                        menuCursor.bottom = 1;
                        if (hasAI) {
                            menuCursor.left = 5;
                        } else {
                            menuCursor.left = 6;
                        }
                    } else {
                        menuCursor.bottom = 3;
                        if (!hasAI) {
                            menuCursor.left = 3;
                        } else {
                            menuCursor.left = 2;
                        }
                    }
                }
                GameCanvas.requestRepaint();
                return;
            } else if (menuOpen) { //if we have already opened menu (options)
                // With a menu open, only UP, DOWN and FIRE on the game menu or the confirmation
                // box go on. The score panel takes no keys here, and this return skips the
                // repaint.
                if ((menuOpen)
                        && (menuCursor.right == 2 || menuCursor.right == 3)
                        && (mappedKey == Canvas.UP || mappedKey == Canvas.DOWN || mappedKey == Canvas.FIRE)) {
                    // supportable SELECT (up/down) and OK (FIRE)
                } else {
                    return;
                }
            }
            // An open menu with no variant takes no key.
            if (menuOpen && menuCursor.bottom == -1) return;
            // A result dialog takes only UP, DOWN and FIRE. Because of this check and the menu
            // check, LEFT and RIGHT below never run with a dialog or menu open.
            if (resultOpen && (mappedKey != Canvas.UP) && (mappedKey != Canvas.DOWN) && (mappedKey != Canvas.FIRE)) return;
            switch (mappedKey) {
                case Canvas.FIRE: {
                    if (this.resultOpen) { // close the result dialog
                        // After a win the traced path is dropped and input goes back to idle
                        // before the countdown resumes.
                        if ((this.dialogKind == DIALOG_WIN)) {
                            state = 0;
                            this.puzzle.clearSelection();
                        }
                        this.setResultOpen(false);
                        break;
                    }
                    if (menuOpen) {
                        // menu working here press OK menu item
                        if (menuCursor.right == 2) {
                            menuOpen = false;
                            // FIRE on the game menu closes it first. Only text 10 of variant 1
                            // reopens it, as the confirmation box.
                            selectedItem = menuCursor.bottom;
                            if (selectedItem == 4) {
                                if (menuCursor.top == 0) {
                                    puzzle.clearSelection();
                                    puzzle.restart();
                                    state = 0;
                                } else if (menuCursor.top == 1) {
                                    puzzle.suspend();
                                    GameCanvas.getInstance();
                                    GameCanvas.clearToFirst();
                                    GameCanvas.getInstance().show(MenuController.getMainMenu());
                                }
                            } else if (selectedItem == 1) {
                                // Without text 72, the rows after it sit one higher, so indexes
                                // from 2 up shift by one to match the full layout. Row 0 (text 9)
                                // does nothing, 1 opens confirmation, 2 pauses, 3 goes idle and
                                // clears, 4 restarts, and 5 suspends and shows the main menu.
                                // Example: with hasAI, top 2 becomes 3 and clears the selection.
                                if (hasAI && menuCursor.top >= 2) {
                                    ++menuCursor.top;
                                }
                                if (menuCursor.top != 0) {
                                    if (menuCursor.top == 1) {
                                        menuCursor.top = 0;
                                        menuCursor.right = 3;
                                        this.menuOpen = true;
                                        this.menuCursor.left = 2;
                                    } else if (menuCursor.top == 2) {
                                        // The current state is kept in STATE_NONE before the pause
                                        // starts, and the countdown is paused too.
                                        STATE_NONE = state;
                                        state = STATE_MENU;
                                        puzzle.setCountdownPaused(true);
                                        AssetLoader.playSound(2);
                                    } else if (menuCursor.top == 3) {
                                        state = 0;
                                        puzzle.clearSelection();
                                    } else if (menuCursor.top == 4) {
                                        puzzle.clearSelection();
                                        puzzle.restart();
                                        state = 0;
                                    } else {
                                        puzzle.suspend();
                                        GameCanvas.getInstance();
                                        GameCanvas.clearToFirst();
                                        GameCanvas.getInstance().show(MenuController.getMainMenu());
                                    }
                                }
                            } else if (selectedItem == 3) {
                                // Variant 3 uses the same shift. Row 0 (text 9) does nothing, 1
                                // enters the pause, and 2 suspends the game and shows the main
                                // menu.
                                if (hasAI && menuCursor.top == 1) {
                                    ++menuCursor.top;
                                }
                                if (menuCursor.top != 0) {
                                    if (menuCursor.top == 1) {
                                        STATE_NONE = state;
                                        state = STATE_MENU;
                                        AssetLoader.playSound(2);
                                    } else if (menuCursor.top == 2) {
                                        puzzle.suspend();
                                        GameCanvas.getInstance();
                                        GameCanvas.clearToFirst();
                                        GameCanvas.getInstance().show(MenuController.getMainMenu());
                                    }
                                }
                            } else if (selectedItem == 2 && menuCursor.top == 0) {
                                GameCanvas.getInstance();
                                GameCanvas.clearToFirst();
                                GameCanvas.getInstance().show(MenuController.getMainMenu());
                            }
                            break;
                        }
                        // In the confirmation dialog, row 0 returns to STATE_IDLE and ends the
                        // turn (stop); row 1 only closes the dialog.
                        if (menuCursor.top == 0) {
                            state = 0;
                            puzzle.stop();
                        }
                        menuOpen = false;
                        break;
                    }
                    if (!hasWord) {
                        return; // board is locked while the game is not running
                    } else if (state == 0) {
                        // From idle, FIRE starts letter picking at the cursor. With a word on the
                        // board, the cell needs a filled neighbour per hasFilledNeighbor; before
                        // that, canStartAt decides. A refused cell leaves the state unchanged.
                        if (hasTypedWord) {
                            if (puzzle.hasFilledNeighbor(this.cursorRow, this.cursorCol)) {
                                resetState();
                                letterIndex = 0;
                                state = STATE_SELECT_LETTER;
                            }
                        } else if (puzzle.canStartAt(this.cursorRow, this.cursorCol)) {
                            resetState();
                            letterIndex = 0;
                            state = STATE_SELECT_LETTER;
                        }
                    } // place the chosen letter on the board
                    else if (state == STATE_SELECT_LETTER) {
                        // If placeAndSelect returns false, the picker stays open so another letter
                        // can be tried.
                        if (hasTypedWord) {
                            char validWord = AssetLoader.alphabetChars.charAt(letterIndex);
                            if (puzzle.placeAndSelect(validWord, cursorRow, cursorCol)) {
                                // letter placed, now trace the word
                                state = STATE_BUILD_WORD;
                                typedWord.setLength(0);
                            }
                        } else {
                            // Before a word exists, letters go in through GameSave.getProfile().
                            // selectedRow -1 keeps any cell from being drawn as selected.
                            char firstCol = AssetLoader.alphabetChars.charAt(this.letterIndex);
                            GameSave.getProfile().placeAndSelect(firstCol, this.cursorRow, this.cursorCol);
                            this.puzzle.selectedRow = -1;
                            // once the middle column is filled the game starts
                            if (puzzle.cells[0][2] != WordGame.N && puzzle.cells[1][2] != WordGame.N && puzzle.cells[2][2] != WordGame.N && puzzle.cells[3][2] != WordGame.N && puzzle.cells[4][2] != WordGame.N) {
                                // The filled column becomes the game word, and the game is marked
                                // running and saved.
                                this.puzzle.updateWordFromColumn();
                                puzzle.setRunning(true);
                                GameSave.saveState();
                            }
                            // In this phase the picker closes after each letter.
                            this.state = 0;
                        }
                        // The sound plays even when placement was refused.
                        AssetLoader.playSound(8);
                    } else if (state == STATE_BUILD_WORD) {
                        char wordChar;
                        // Empty cells are ignored while tracing.
                        if ((wordChar = puzzle.cells[cursorRow][cursorCol]) != WordGame.N) {
                            GameListener bac = this;
                            boolean endReached;
                            // The first letter may be any filled cell. Later ones must be
                            // unvisited and share a side with the last cell, so diagonals and
                            // revisits are refused. Example: last (2, 3) and cursor (2, 4) pass
                            // the first test, while cursor (3, 4) passes none.
                            if (typedWord.length() == 0) {
                                endReached = true;
                            } else if (!bac.visited[this.cursorRow][this.cursorCol]) {
                                // the new cell must be next to the last chosen cell
                                if (this.cursorCol > 0 && bac.lastRow == this.cursorRow && bac.lastCol == this.cursorCol - 1 && bac.visited[this.cursorRow][this.cursorCol - 1]) {
                                    endReached = true;
                                } else if (this.cursorRow > 0 && bac.lastRow == this.cursorRow - 1 && bac.lastCol == this.cursorCol && bac.visited[this.cursorRow - 1][this.cursorCol]) {
                                    endReached = true;
                                } else if (this.cursorRow < 4 && bac.lastRow == this.cursorRow + 1 && bac.lastCol == this.cursorCol && bac.visited[this.cursorRow + 1][this.cursorCol]) {
                                    endReached = true;
                                } else endReached = this.cursorCol < 4 && bac.lastRow == this.cursorRow && bac.lastCol == this.cursorCol + 1 && bac.visited[this.cursorRow][this.cursorCol + 1];
                            } else {
                                endReached = false;
                            }
                            if (endReached) {
                                typedWord.append(wordChar);
                                visited[cursorRow][cursorCol] = true;
                                moveHistory.addElement(new GridCell(cursorRow, cursorCol));
                                // Reaching the selected cell makes the word one the left soft key
                                // will submit.
                                if (cursorRow == this.puzzle.selectedRow && cursorCol == this.puzzle.selectedColumn) {
                                    this.pathComplete = true;
                                }
                                lastRow = this.cursorRow;
                                lastCol = this.cursorCol;
                            }
                        }
                    }
                    break;
                }
                case Canvas.UP: { // move the menu, letter or board cursor up
                    // The lose dialog uses menuCursor.top for its two buttons; UP changes nothing
                    // in the other dialogs.
                    if (this.resultOpen && this.dialogKind == DIALOG_LOSE) {
                        if (this.menuCursor.top > 0) {
                            --this.menuCursor.top;
                        }
                        break;
                    }
                    if (this.menuOpen) {
                        if (this.menuCursor.top > 0) {
                            --this.menuCursor.top;
                        }
                        break;
                    }
                    // The second index runs down the screen, so UP lowers cursorCol. In the
                    // picker, UP moves one row back.
                    if (state == 0 || state == STATE_BUILD_WORD || state == STATE_CONFIRM_WORD) {
                        if (this.cursorCol > 0) {
                            --this.cursorCol;
                        }
                    } else if (state == STATE_SELECT_LETTER && letterIndex >= rowLength) {
                        letterIndex -= rowLength;
                    }
                    break;
                }
                case Canvas.LEFT: // move the letter or board cursor left
                    if (state == 0 || state == STATE_BUILD_WORD || state == STATE_CONFIRM_WORD) {
                        if (cursorRow > 0) {
                            --cursorRow;
                        }
                    } else if (state == STATE_SELECT_LETTER && letterIndex > 0) {
                        letterIndex--;
                    }
                    break;
                case Canvas.DOWN: // move the menu, letter or board cursor down
                    if (resultOpen && dialogKind == DIALOG_LOSE) {
                        // The highlighted row stops at menuCursor.left - 1, the row count set when
                        // the menu opened.
                        if (menuCursor.top < menuCursor.left - 1) {
                            ++menuCursor.top;
                        }
                        break;
                    }
                    if (menuOpen) {
                        if (menuCursor.top < menuCursor.left - 1) {
                            ++menuCursor.top;
                        }
                        break;
                    }
                    if (state == 0 || state == STATE_BUILD_WORD || state == STATE_CONFIRM_WORD) {
                        if (this.cursorCol < WordGame.M - 1) {
                            ++this.cursorCol;
                        }
                    } else if (state == STATE_SELECT_LETTER && letterIndex < AssetLoader.alphabetChars.length() - rowLength) {
                        letterIndex += rowLength;
                    }
                    break;
                case Canvas.RIGHT:  // move the letter or board cursor right
                    if (state == 0 || state == STATE_BUILD_WORD || state == STATE_CONFIRM_WORD) {
                        if (cursorRow < WordGame.M - 1) {
                            ++cursorRow;
                        }
                    } else if (state == STATE_SELECT_LETTER) {
                        // RIGHT runs on into the next row, up to the last letter.
                        if (letterIndex < AssetLoader.alphabetChars.length() - 1) {
                            ++letterIndex;
                        }
                    }
                    break;
            }
        }
        // The repaint request comes after the game lock is released.
        GameCanvas.requestRepaint();
    }

    /**
     * Start replay(move)
     */
    public final void startPlayback() {
        // The last of puzzle.player.items is the word to replay, and its cells come from
        // puzzle.selectionPath.
        String randomWord = (String) puzzle.player.items.lastElement();
        // Clears the traced path so the replay starts with no highlight.
        resetState();
        boolean isSoftReplay = puzzle.selectionPath.size() != randomWord.length();
        // Setting playbackTask locks the board and makes drawScreen treat the game as not running
        // until clearPlayback resets it.
        playbackTask = new HintAnimationTask(this);
        // path is one cell shorter than the word: replay the path and add the last letter next to its end
        if (isSoftReplay) {
            for (int idx = 0; idx < puzzle.selectionPath.size(); idx++) {
                GridCell gridCell = (GridCell) puzzle.selectionPath.elementAt(idx);
                playbackTask.hintCells.addElement(gridCell);
            }
            // placeNeighbor returns the cell it chose next to the last path cell for the word's
            // final letter, and that cell becomes the last replay step.
            char hchar2 = randomWord.charAt(randomWord.length() - 1);
            GridCell peace = (GridCell) puzzle.selectionPath.lastElement();
            GridCell neighbour = puzzle.placeNeighbor(peace.row, peace.column, hchar2);
            playbackTask.hintCells.addElement(neighbour);
        }
        // otherwise put the letter into the first empty cell of the path
        else {
            // The letter at index WordTrie.depth of the word goes into the first empty path cell
            // only. Every path cell is still added to the replay.
            char hchar = randomWord.charAt(WordTrie.depth);
            boolean isPlaced = false;
            for (int idx = 0; idx < puzzle.selectionPath.size(); idx++) {
                GridCell peace = ((GridCell) puzzle.selectionPath.elementAt(idx));
                if (!isPlaced && puzzle.cells[peace.row][peace.column] == WordGame.N) {
                    puzzle.placeLetter(hchar, peace.row, peace.column);
                    isPlaced = true;
                }
                playbackTask.hintCells.addElement(peace);
            }
        }
        // Marks the game running and saves it with the new letter on the board.
        puzzle.running = true;
        GameSave.saveState();
        // While the pause screen is up, this waits on the game until the left soft key calls
        // notifyAll. wait needs the caller to hold that monitor and gives it up while waiting, so
        // onKeyPressed can take the lock.
        if (state == STATE_MENU) {
            try {
                puzzle.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Any open dialog or menu is closed so the replay is not covered.
        resultOpen = false;
        menuOpen = false;
        // start replay
        playbackTimer = new Timer();
        playbackTimer.schedule(playbackTask, 0);
    }

    /**
     * Move completed, commit game
     */
    public final void commitPuzzle() {
        // Marks the game running again and redraws. The board stays locked while playbackTask is
        // still set.
        puzzle.setRunning(true);
        GameCanvas.requestRepaint();
    }

    /**
     * Takes the countdown value. 30 plays sound 16, any nonzero value shows in the status line,
     * and 0 hides it. Example: 45 shows 45, while 0 falls back to the plain running message.
     */
    public final void setElapsedTime(long arg1) {
        if (arg1 == 30) {
            AssetLoader.playSound(16);
        }
        this.timerRunning = arg1 != 0;
        this.timeLeft = ((int) arg1);
        GameCanvas.requestRepaint();
    }

    /**
     * For a finished game whose player has type 1, the saved profile is dropped and that player,
     * cast to AiPlayer, forgets its seen hashes. The game is then saved, and a sound is picked by
     * comparing score with priority.
     */
    public final void exitLevel() {
        if (puzzle.complete && puzzle.player.type == 1) {
            GameSave.setProfile(null);
            ((AiPlayer) puzzle.player).seenHashes.removeAllElements();
        }
        GameSave.saveState();
        timerRunning = false;
        // Sends a right soft key press so the game menu opens, in its completed-game variant when
        // puzzle.complete is set; idle first, or the press would only cancel a traced word.
        state = STATE_IDLE;
        onKeyPressed(SoftKeys.rightKey);
        // Sound 0 plays only for a higher score; a tie gets the same sound 6 as a loss.
        if (puzzle.score > puzzle.player.priority) {
            AssetLoader.playSound(0);
        } else {
            AssetLoader.playSound(6);
        }
        GameCanvas.requestRepaint();
    }

    /**
     * Hide the countdown
     */
    public final void clearTimerFlag() {
        timerRunning = false;
    }

    /**
     * Hides the countdown, the menu and the result dialog without touching state or the traced
     * path.
     */
    public final void resetFlags() {
        timerRunning = false;
        menuOpen = false;
        resultOpen = false;
        GameCanvas.requestRepaint();
    }

    public final void stopPlayback() {
        // Flags the task inactive and cancels its timer. playbackTask stays set, so the board
        // stays locked until clearPlayback resets it.
        if (playbackTask != null) {
            playbackTask.active = false;
            if (playbackTimer != null) playbackTimer.cancel();
            playbackTimer = null;
        }
        // Sound 9 plays even when no replay was running.
        AssetLoader.playSound(9);
    }

    /**
     * Closes the dialog without resuming the countdown, which setResultOpen(false) would do.
     */
    public final void closeResult() {
        resultOpen = false;
        GameCanvas.requestRepaint();
    }

    /**
     * Closes the menu and hides the countdown.
     */
    public final void closeMenu() {
        menuOpen = false;
        timerRunning = false;
        GameCanvas.requestRepaint();
    }

    /**
     * Stops any replay timer, then drops a finished game that is still the saved profile and
     * saves, then stops sound.
     */
    public final void onHide() {
        if (playbackTask != null) {
            playbackTask.active = false;
            if (playbackTimer != null) playbackTimer.cancel();
            playbackTimer = null;
        }
        if (puzzle.complete && GameSave.getProfile() == puzzle) {
            GameSave.setProfile(null);
            GameSave.saveState();
        }
        AssetLoader.stopSound();
    }

    /**
     * Opening a dialog closes the menu, puts the arrow on the first button and pauses the
     * countdown; closing it resumes the countdown.
     */
    private void setResultOpen(boolean is) {
        resultOpen = is;
        if (resultOpen) {
            menuOpen = false;
            menuCursor.top = 0;
            puzzle.setCountdownPaused(true);
        } else {
            puzzle.setCountdownPaused(false);
        }
        GameCanvas.requestRepaint();
    }

    /**
     * These static accessors give code holding a GameListener reference access to its private
     * fields and state codes. setStateOf returns the value it stored.
     */
    static byte setStateOf(GameListener view, byte state) {
        view.state = state;
        return view.state;
    }

    static byte getConfirmState() {
        return STATE_CONFIRM_WORD;
    }

    static WordGame getPuzzle(GameListener view) {
        return view.puzzle;
    }

    /**
     * Returns the live array rather than a copy, so a caller's changes show up in the path
     * highlight.
     */
    static boolean[][] getVisited(GameListener view) {
        return view.visited;
    }

    static byte getStateOf(GameListener view) {
        return view.state;
    }

    static byte getMenuState() {
        return STATE_MENU;
    }

    /**
     * The task argument is ignored; this always cancels the replay's timer, clears playbackTask
     * and returns null.
     */
    static HintAnimationTask clearPlayback(GameListener view, HintAnimationTask task) {
        if (view.playbackTimer != null) view.playbackTimer.cancel();
        view.playbackTask = null;
        return view.playbackTask;
    }

    /**
     * The flag argument is ignored: the menu is always closed and false is returned.
     */
    static boolean clearMenuFlag(GameListener view, boolean flag) {
        view.menuOpen = false;
        return view.menuOpen;
    }

    static byte getIdleState() {
        return STATE_IDLE;
    }
}
