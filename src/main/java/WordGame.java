/*
 * Keeps the 5x5 letter grid for a game between the user and a BackgroundTask player: a starting
 * word fills the middle column, and each move places one letter in an empty cell and submits a
 * word. setRunning starts a CountdownTask, and a CountdownTask2 when hints remain; timeout calls
 * stop(), which passes the turn to the player through start2. The player walks grid paths with
 * pickNextCell and searchNextWord, a depth-first search sharing the path fields below.
 * updateCompletion ends the level, and saveState and loadState store state in one fixed field
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

// Source file: WordGame.java
public final class WordGame {
    /**
     * Running countdown for the user's turn; null when stopped. suspend copies its secondsLeft
     * into savedSeconds before cancelling it.
     */
    private CountdownTask countdown;
    private CountdownTask2 hintTask;
    private Timer timer;
    private Timer hintTimer;
    private Vector listeners;
    /**
     * Opponent task; its items list holds the words it played, and its enabled, persistent and
     * priority flags are read and reset here.
     */
    protected BackgroundTask player;
    protected boolean running;
    protected String word;
    /**
     * Random value chosen at construction; the code shown only writes and restores it.
     */
    private long seed;
    /**
     * Starts at -1; setRunning starts the hint timer only while this is above 0.
     */
    protected int hints;
    protected Vector foundWords;
    /**
     * Marks an empty cell; every emptiness test compares against it, and searchNextWord appends it
     * to a path that steps into an empty cell.
     */
    protected static char N = '\uffff';
    /**
     * Row of M empty markers, copied into each grid row to clear the board.
     */
    private char[] row;
    /**
     * Grid side length; canStartAt and updateWordFromColumn use column 2 and rows 0 to 4, so they
     * rely on M being 5.
     */
    protected static int M = 5;
    protected char[][] cells;
    protected int score;
    /**
     * Cell holding the tentative letter from placeAndSelect, or -1 when none; clearSelection
     * empties that cell again.
     */
    protected int selectedRow;
    protected int selectedColumn;
    /**
     * Set by stop() and cleared by a successful submitWord; together with player.persistent it
     * makes updateCompletion end the level.
     */
    private boolean stopped;
    protected boolean complete;
    /**
     * Seconds left kept across suspend and save; -1 makes setRunning start from the full
     * skill-level time.
     */
    private int savedSeconds;
    private int letterCount;
    /**
     * Set when appendTo returns 3; the next clearSelection then calls closeResult on every
     * listener.
     */
    private boolean warned;
    /**
     * Filled cells counted at the last rescan; pickNextCell stops offering starts once placedCount
     * reaches it.
     */
    private int totalCells;
    private int placedCount;
    /**
     * Tells pickNextCell to recount filled cells and forget used starts; AiPlayer sets it when it
     * lowers its length floor.
     */
    public boolean needsInit;
    /**
     * Cell the depth-first search currently stands on.
     */
    private GridCell current;
    /**
     * Maps each cell on the path to a Vector of cells already tried from it, seeded by
     * GridCell.takeVector; entries are removed when the search backs out of the cell.
     */
    private Hashtable neighbourCache;
    /**
     * Letters along selectionPath; wordBuffer receives a copy of it each time a candidate is
     * returned.
     */
    private StringBuffer pathBuffer;
    private StringBuffer wordBuffer;
    private Vector usedCells;
    /**
     * True once the path has stepped into an empty cell; no second empty cell may then be entered,
     * and it clears when that cell's marker is popped.
     */
    private boolean atEnd;
    /**
     * searchNextWord extends a path only while pathBuffer is shorter than this; AiPlayer sets it
     * per pass.
     */
    protected static int searchDepth = 8;
    private boolean backtracking;
    /**
     * Stack of cells forming the current path, with the start cell at index 0.
     */
    protected Vector selectionPath;
    /**
     * Index in pathBuffer of the last letter appended; getCurrentLength reports it while atEnd is
     * set.
     */
    private int lastIndex;
    /**
     * Reused candidate for the next step; row -1 means no neighbour has been chosen.
     */
    private GridCell probe;

    /**
     * AiPlayer reports through this listener, calling startPlayback after a move or commitPuzzle
     * when it has none.
     */
    public final void setListener(GameListener gameListener) {
        player.data = gameListener;
    }

    public final void addListener(GameListener gameListener) {
        if (listeners.contains(gameListener)) return;
        listeners.addElement(gameListener);
    }

    /**
     * Clears the grid to empty markers, writes the player's describe() word into the middle
     * column, then registers this game as the player's owner. The listener list is still empty
     * here, so setWord notifies no one.
     */
    public WordGame(BackgroundTask backgroundTask,  GameListener gameListener) {
        this.listeners = new Vector();
        this.running = true;
        this.hints = -1;
        this.row = new char[]{N, N, N, N, N};
        this.selectedRow =-1;
        this.selectedColumn = -1;
        this.stopped=false;
        this.complete=false;
        this.savedSeconds = -1;
        this.letterCount = 5;
        this.warned = false;
        this.needsInit = true;
        this.current=new GridCell(2, 2);
        this.neighbourCache=new Hashtable();
        this.pathBuffer=new StringBuffer(10);
        this.wordBuffer=new StringBuffer(10);
        this.usedCells=new Vector();
        this.atEnd = false;
        this.backtracking = false;
        this.selectionPath=new Vector();
        this.lastIndex=-1;
        this.probe=new GridCell(-1, -1);
        this.foundWords = new Vector();
        this.seed = new SeededRandom(System.currentTimeMillis()).nextLong();
        this.cells = new char[M][M];
        for (int i = 0; i < this.cells.length; ++i) {
            System.arraycopy(this.row, 0, this.cells[i], 0, this.row.length);
        }
        this.player = backgroundTask;
        this.setWord(backgroundTask.describe());
        backgroundTask.setOwner(this);
    }

    /**
     * Try placing a letter in any of the 4 neighboring cells.
     */
    public final GridCell placeNeighbor(int row, int column, char c) {
        if (row > 0 && this.cells[row-1][column]==N) {this.cells[row-1][column] = c;return GridCell.cellAt(row-1, column);}
        if (column > 0 && this.cells[row][column-1] == N) { this.cells[row][column-1] = c;return GridCell.cellAt(row, column-1);}
        if (row < M-1 && this.cells[row+1][column] == N) {this.cells[row+1][column] = c; return GridCell.cellAt(row+1, column);}
        if (column < M-1 && this.cells[row][column+1] == N) { this.cells[row][column+1] = c;return GridCell.cellAt(row, column+1);}
        return null;
    }

    /**
     * Check if a cell is empty and lies in the middle column.
     */
    public final boolean canStartAt(int row, int column) {
        if (this.cells[row][column] != N) return false;
        if (column == 2) return true;
        return false;
    }

    /**
     * Check if a cell has at least one filled neighbor.
     */
    public final boolean hasFilledNeighbor(int row, int column) {
        if (this.cells[row][column] != N) return false;
        if (column > 0 && this.cells[row][column-1] != N) return true;
        if (row > 0 && this.cells[row-1][column] != N) return true;
        if (row < M-1 && this.cells[row+1][column] != N) return true;
        if (column < M-1 && this.cells[row][column+1] != N) return true;
        return false;
    }

    /**
     * Place a letter at the specified position.
     */
    public final boolean placeLetter(char c, int row, int column) {
        if (this.cells[row][column] == N) { this.cells[row][column] = c; ++this.letterCount; return true;}
        return false;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * updateCompletion runs first, so a finished level starts no timers. The hint timer is created
     * at most once while hints remain, whatever running is. With running true and no timer yet, a
     * new countdown starts from savedSeconds if set, else from skill level times 60 (level 3 gives
     * 180), and savedSeconds is consumed. An existing timer causes an early return that skips the
     * listener reset.
     */
    public final void setRunning(boolean running) {
        this.warned = false;
        this.updateCompletion();
        if (this.complete) {
            return;
        }
        if (this.hintTimer == null && this.hints>0) {
            this.hintTimer = new Timer();
            this.hintTask = new CountdownTask2(this);
            this.hintTimer.schedule(this.hintTask, 0);
        }

        this.running=running;
        if (this.running) {
            if (this.timer != null) {
                return;
            }
            this.timer = new Timer();
            this.countdown = new CountdownTask(this);

            if (this.savedSeconds <= -1) {
                this.countdown.secondsLeft = GameSave.getSkillLevel() * 60;
            } else {
                this.countdown.secondsLeft= this.savedSeconds;
            }
            this.timer.schedule(this.countdown, 0);
            this.savedSeconds = -1;
        } else {
            this.savedSeconds = -1;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            if (this.countdown != null) {
                // Timer.cancel does not stop a task already executing, and CountdownTask loops
                // inside one run(), so its own flag must be set for it to exit.
                this.countdown.cancelled=true;
                this.countdown = null;
            }
        }
        int count = this.listeners.size();
        for (int i = 0; i < count; ++i) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(i);
            gameListener.resetFlags();
        }
    }

    /**
     * Check if StringBuffer contains a word known to this game.
     */
    public final boolean isKnownWord(StringBuffer stringBuffer) {
        String string = stringBuffer.toString();
        if (string.equals(this.word)) return true;
        if(this.foundWords.contains(string)) return true;
        	if (this.player.items.contains(string)) return true;
        return false;
    }

    /**
     * End the current turn and start the background task.
     */
    public final void stop() {
        if (!this.running) {
            return;
        }
        this.clearSelection();
        this.stopped = true;
        this.updateCompletion();
        if (this.complete) {
            return;
        }
        this.setRunning(false);
        this.player.start2();
    }

    /**
     * Submit a word for scoring.
     */
    public final int submitWord(StringBuffer buffer) {
        this.warned = false;
        String string;
        int result;
        if ((string = buffer.toString()).equals(this.word)) {
            this.clearSelection();
            return 4;
        }
        if (this.foundWords.contains(string)) {
            this.clearSelection();
            return 4;
        }
        if (this.player.items.contains(string)) {
            this.clearSelection();
            return 4;
        }
        if ((result = this.player.appendTo(buffer)) == 1) {
            new GridCell(this.selectedRow, this.selectedColumn);
            // Forgetting the selected cell without clearing it makes the letter permanent; a later
            // clearSelection leaves it in place.
            this.selectedRow = -1;
            this.setRunning(false);
            int count = this.listeners.size();
            for (int i = 0; i < count; ++i) {
            this.listeners.elementAt(i);
            
            }
        } else if (result == 2) {
            this.clearSelection();
            return 2;
        }  if (result == 3) {
            this.warned = true;
            return 3;
        }
        // A successful word clears stopped so a previous pass no longer counts toward ending the
        // level.
        this.stopped = false;
        this.score += string.length();
        this.foundWords.addElement(string);
        this.player.start2();
        return 1;
    }

    /**
     * Pause or resume the countdown timer.
     */
    public final synchronized void setCountdownPaused(boolean paused) {
        if (!this.running) {
            return;
        }
        if (this.countdown != null) {
            this.countdown.frozen=paused;
        }
    }

    /**
     * Place a letter at a position and mark it as selected.
     */
    public final boolean placeAndSelect(char c, int row, int column) {
        if (cells[row][column]==N) {this.selectedRow=row; this.selectedColumn=column; cells[row][column] = c;this.updateCompletion(); return true;}
        return false;
    }

    /**
     * Remove the temporary selected letter from the board.
     */
    public final void clearSelection() {
        if (this.warned) {
            this.warned= false;
            int count = this.listeners.size();
            for (int i = 0; i < count; ++i) {
                GameListener gameListener = (GameListener)this.listeners.elementAt(i);
                gameListener.closeResult();
            }
        }
        if (this.selectedRow != -1) {
           this.cells[this.selectedRow][this.selectedColumn] = N;
        }
        this.selectedRow = -1;
    }

    /**
     * Reads column 2 from top to bottom; an empty cell contributes the empty marker to the word.
     */
    public final void updateWordFromColumn() {
        StringBuffer stringBuffer=new StringBuffer(5);
        stringBuffer.append(this.cells[0][2]);
        stringBuffer.append(this.cells[1][2]);
        stringBuffer.append(this.cells[2][2]);
        stringBuffer.append(this.cells[3][2]);
        stringBuffer.append(this.cells[4][2]);
        this.word=stringBuffer.toString();
        int count = this.listeners.size();
        for (int i = 0; i < count; ++i) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(i);
            gameListener.closeMenu();
        }
    }

    /**
     * Place a word in the middle column of the grid.
     */
    private void setWord(String string) {
        if (string == null) return;
        if (string.length() > M) string = string.substring(0, M);
        int length = string.length();
        int middle = M >> 1;
        for (int i = 0; i < length; ++i) {
            this.cells[i][middle] = string.charAt(i);
        }
        this.word = string;
        int count = this.listeners.size();
        for (int j = 0; j < count; ++j) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(j);
            gameListener.closeMenu();
        }
    }

    /**
     * Check if a cell has an unused neighbor with a letter.
     */
    private boolean hasUnusedNeighbor(int row, int column) {

        if (column > 0 && (row != this.current.row || column-1 != this.current.column) && this.cells[row][column-1] != N) return true;
        if (row > 0 && (row-1 != this.current.row || column != this.current.column) && this.cells[row-1][column] != N) return true;
        if (row < M-1 && (row+1 != this.current.row || column != this.current.column) && this.cells[row+1][column] != N) return true;
        if (column < M-1 && (row != this.current.row || column+1 != this.current.column) && this.cells[row][column+1] != N) return true;
        return false;
    }

    /**
     * Pick the next cell to start a search from.
     */
    public final boolean pickNextCell() {
        this.selectionPath.removeAllElements();
        this.pathBuffer.setLength(0);
        this.neighbourCache.clear();
        this.backtracking = false;
        this.atEnd = false;
        if (this.needsInit) {
        	
            this.totalCells=0;
            this.placedCount=0;
            this.usedCells.removeAllElements();
            for (int i = 0; i < M; ++i) {
                for (int j = 0; j < M; ++j) {
                    if (this.cells[i][j] != N) {
                        ++this.totalCells;
                    }
                }
            }
            this.needsInit = false;
        }
        
        SeededRandom seededRandom = new SeededRandom(System.currentTimeMillis() + this.selectionPath.size());
        

        if (this.placedCount < this.totalCells) {
            do {
                // allCells is indexed 0 to 24, one slot for each of the 25 grid cells.
                this.current = GridCell.allCells[seededRandom.nextInt(25)];
            } while (this.cells[this.current.row][this.current.column] == N || this.usedCells.contains((Object)this.current));
           
            ++this.placedCount;
            this.usedCells.addElement((Object)this.current);
            return true;
        }
        return false;
    }

    /**
     * Length of the last returned string, or, while the path holds an empty cell, the index of the
     * last appended letter; e.g. letters A, B then an empty cell give lastIndex 2.
     */
    public final int getCurrentLength() {
        if (!this.atEnd) {
            return this.wordBuffer.length();
        }
        return this.lastIndex;
    }

    /**
     * Search for the next word path (DFS with backtracking).
     */
    public final StringBuffer searchNextWord() {
        if (this.current == null) {
            return null;
        }
        // The cell reported at the last dead end is still on the stack; it is removed here, on the
        // call that follows.
        if (this.backtracking) {
            this.selectionPath.removeElementAt(this.selectionPath.size()-1);
        }
       
        this.probe.row = -1;
        this.probe.column = -1;
        int row = this.current.row;
        int column = this.current.column;
        if (!this.backtracking) {
            this.selectionPath.addElement(this.current);
            // Stepping into an empty cell appends the empty marker to the path and sets atEnd.
            if (this.cells[row][column] == N) {this.atEnd=true;}
            this.pathBuffer.append(this.cells[row][column]);
            this.lastIndex = this.pathBuffer.length()-1;
        }
        
        Vector vector;
        boolean freshCache = false;
        // freshCache is true only on the first visit to this cell since it was pushed, so
        // candidates are reported once per visit.
        if ((vector= (Vector)this.neighbourCache.get(this.current))== null) {
            freshCache = true;
            vector= GridCell.takeVector(row, column);
            this.neighbourCache.put(this.current, vector);
        }
        // Computed for the cell being left, before any move; it decides whether the path so far
        // could become a word by placing a letter next to it.
        boolean hasEmptyNeighbor = column>0 && this.cells[row][column-1]==N ||
               row>0 && this.cells[row-1][column]==N || 
               row<M-1 && this.cells[row+1][column]==N || 
               column<M-1 && this.cells[row][column+1]==N;      
        if (this.pathBuffer.length()<searchDepth) {
         
            if (column > 0 && cells[row][column-1] != N) {
            	this.probe.row = row;
                this.probe.column = column-1;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                this.probe.row = -1;
                this.probe.column = -1;
                }
            }
            if (this.probe.row == -1 && row > 0 && this.cells[row-1][column] != N) {
            	this.probe.row = row-1;
                this.probe.column = column;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            if (this.probe.row == -1 && row < M-1 && this.cells[row+1][column] != N) {
            	this.probe.row = row+1;
                this.probe.column = column;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            if (this.probe.row == -1 && column < M-1 && this.cells[row][column+1] != N) {
            	this.probe.row = row;
                this.probe.column = column+1;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            // Empty neighbours are tried only before the path holds an empty cell, and only when
            // they lead on to a letter other than current.
            if (this.probe.row == -1 &&column > 0 && !this.atEnd && this.cells[row][column-1] == N && this.hasUnusedNeighbor(row, column-1)) {
            	this.probe.row = row;
                this.probe.column = column-1;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            if (this.probe.row == -1 && row > 0 && !this.atEnd && this.cells[row-1][column] == N && this.hasUnusedNeighbor(row-1, column)) {
            	this.probe.row = row-1;
                this.probe.column = column;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            if (this.probe.row == -1 &&column < M-1 && !this.atEnd && this.cells[row][column+1] == N && this.hasUnusedNeighbor(row, column+1)) {
            	this.probe.row = row;
                this.probe.column = column+1;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            if (this.probe.row == -1 && row < M-1 && !this.atEnd && this.cells[row+1][column] == N && this.hasUnusedNeighbor(row+1, column)) {
            	this.probe.row = row+1;
                this.probe.column = column;
                if(vector.contains(this.probe)||this.selectionPath.contains(this.probe)) {
                    this.probe.row = -1;
                    this.probe.column = -1;
                    }
            }
            
           
        }
        
       
    	
        // pathBuffer does not yet hold the new cell's letter, so the string returned is the path
        // up to the cell just left.
        if (this.probe.row != -1) {
            this.current = GridCell.cellAt(this.probe.row, this.probe.column);
            this.backtracking = false;
            vector.addElement(this.current);
            // Reports only on a first visit where the cell just left borders an empty cell or the
            // path already holds one; otherwise the search recurses without returning.
            if ((!hasEmptyNeighbor&& !this.atEnd) || !freshCache) {
                return this.searchNextWord();
            }
            this.wordBuffer.setLength(0);
            this.wordBuffer.append((Object) this.pathBuffer);
           
            return this.wordBuffer;
        }
        // Popping the empty marker leaves the empty cell, so a later step may enter another one.
        if (this.pathBuffer.charAt(this.pathBuffer.length()-1)==N) {this.atEnd=false;}
        this.wordBuffer.setLength(0);
        this.wordBuffer.append((Object) this.pathBuffer);
        this.pathBuffer.deleteCharAt(this.pathBuffer.length()-1);
        this.neighbourCache.remove(this.current);
        // Only the start cell remains, so this start is finished and null tells AiPlayer to pick
        // the next one.
        if (this.selectionPath.size()==1) {
            return null;
        }
        this.current = (GridCell)this.selectionPath.elementAt(this.selectionPath.size()-2);
        boolean firstBacktrack = false;
        if (!this.backtracking) {
            firstBacktrack = true;
            this.backtracking = true;
        }
       
        // Only the first step back reports the full path, including the dead-end cell, and only
        // when a letter could be placed next to it.
        if (firstBacktrack && (hasEmptyNeighbor||this.atEnd)) {
            this.backtracking = true;
            return this.wordBuffer;
        }
        return this.searchNextWord();
    }
    /**
     * Drops any tentative letter first, so only committed letters are written. Writes the 25 cells
     * row by row, then seed, word, score, stopped, running, savedSeconds, hints, the word count
     * and the words, then the player; loadState reads in the same order.
     */
    public final void saveState(DataOutputStream dataOutputStream) {
        synchronized (this) {
           
            try {
                if (this.selectedRow != -1)
                    this.clearSelection();
                for (int i = 0; i < M; ++i) {
                    for (int j = 0; j < M; ++j) {
                        dataOutputStream.writeChar(this.cells[i][j]);
                    }
                }
                dataOutputStream.writeLong(this.seed);
                dataOutputStream.writeUTF(this.word);
                dataOutputStream.writeInt(this.score);
                dataOutputStream.writeBoolean(this.stopped);
                dataOutputStream.writeBoolean(this.running);
                dataOutputStream.writeInt(this.savedSeconds);
                dataOutputStream.writeInt(this.hints);
                // Once written, the stored seconds are forgotten here, so a later setRunning on
                // this instance starts a full countdown; the value returns only through loadState.
                this.savedSeconds = -1;
                int wordCount = this.foundWords.size();
                dataOutputStream.writeInt(wordCount);
                for (int i = 0; i < wordCount; ++i) {
                    dataOutputStream.writeUTF((String)this.foundWords.elementAt(i));
                }
                this.player.write(dataOutputStream);
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * Load a WordGame from stream.
     */
    public static WordGame loadState(DataInputStream dataInputStream) {
        char[][] grid = new char[M][M];
        try {
            for (int i = 0; i < M; ++i) {
                for (int j = 0; j < M; ++j) {
                    grid[i][j] = dataInputStream.readChar();
                }
            }
            long savedSeed = dataInputStream.readLong();
            String savedWord = dataInputStream.readUTF();
            int savedScore = dataInputStream.readInt();
            boolean savedStopped = dataInputStream.readBoolean();
            boolean savedRunning = dataInputStream.readBoolean();
            int savedTime = dataInputStream.readInt();
            int savedHints = dataInputStream.readInt();
            int wordCount = dataInputStream.readInt();
            Vector vector = new Vector(wordCount);
            for (int j = 0; j < wordCount; ++j) {
                vector.addElement(dataInputStream.readUTF());
            }
            BackgroundTask backgroundTask = BackgroundTask.read(dataInputStream);
            // Giving the player the saved word as its label makes describe() return it instead of
            // a random word.
            backgroundTask.label = savedWord;
            WordGame game = new WordGame(backgroundTask, null);
            game.seed = savedSeed;
            game.foundWords = vector;
            game.cells = grid;
            game.word = savedWord;
            game.score = savedScore;
            game.stopped = savedStopped;
            game.running = savedRunning;
            game.savedSeconds = savedTime;
            game.hints = savedHints;
            return game;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }

    /**
     * Update game completion state and notify listeners.
     */
    private void updateCompletion() {
        if (this.stopped&&this.player.persistent) {
            this.complete = true;
            int count = this.listeners.size();
            for (int i = 0; i < count; ++i) {
                GameListener gameListener = (GameListener)this.listeners.elementAt(i);
                gameListener.exitLevel();
            }
            return;
        }
        if (this.selectedRow != -1) {
            return;
        }
       for (int i = 0; i < M; ++i) {
            for (int j = 0; j < M; ++j) {
                if (this.cells[i][j] == N) {
                	this.complete = false;
                    return;
                }
            }
        }
        this.complete = true;
        int count = this.listeners.size();
        for (int j = 0; j < count; ++j) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(j);
            gameListener.exitLevel();
        }
    }

    /**
     * Resumes the countdown during the user's turn; otherwise restarts the player's turn.
     */
    public final void refresh() {
        int count = this.listeners.size();
        for (int i = 0; i < count; ++i) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(i);
            gameListener.closeMenu();
        }
        if (this.running) {
            this.setRunning(true);
            return;
        }
        this.player.start2();
    }

    /**
     * Reset the game to a fresh state.
     */
    public final void restart() {
        if (this.complete && this.player.type != 2) {
            this.player.label = null;
            this.word = this.player.describe();
        }
        int i = 0;
        while (i < this.cells.length) {
            System.arraycopy(this.row, 0, this.cells[i], 0, this.row.length);
            ++i;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.countdown != null) {
            this.countdown.cancelled= true;
            this.countdown = null;
        }
        this.score = 0;
        this.player.priority = 0;
        this.player.persistent = false;
        this.stopped = false;
        this.complete = false;
        this.player.items.removeAllElements();
        this.foundWords.removeAllElements();
        this.running = true;
        this.setWord(this.word);
        GameSave.saveState();
        this.setRunning(true);
        GameSave.saveState();
    }

    /**
     * Unless the level is complete, it tells the player to abandon its search, stops the hint
     * timer, keeps the seconds left, stops the countdown and saves. stopPlayback is then called on
     * every listener; exceptions are swallowed so one failing listener cannot keep the rest from
     * being notified.
     */
    public final synchronized void suspend() {
        if (!this.complete) {
        	this.player.enabled = true;
            if (this.hintTask != null) {
                this.hintTask.stopped= true;
                this.hintTimer.cancel();
                this.hintTimer = null;
                this.hintTask = null;
            }
            if (this.countdown != null) {
                // Taken before the countdown is cancelled, so a later setRunning or loadState
                // continues from the same second.
                this.savedSeconds=this.countdown.secondsLeft;
            } else {
                this.savedSeconds= -1;
            }
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            if (this.countdown != null) {
                this.countdown.cancelled=true;
                this.countdown = null;
            }
            GameSave.saveState();
        }
        int count = this.listeners.size();
        for (int i = 0; i < count; ++i) {
            GameListener gameListener = (GameListener)this.listeners.elementAt(i);
            try {
                gameListener.stopPlayback();
            }
            catch (Exception exception) {}
        }
        return;
    }

    // Gives the countdown task access to the listener list.
    static Vector getListeners(WordGame game) {
        return game.listeners;
    }
}
