/*
 * Computer opponent run as a BackgroundTask. execute() has its owning WordGame pick start cells
 * with pickNextCell and walk grid paths with searchNextWord, filtering each string by a length
 * floor, seenHashes, WordTrie.isPrefixMatch and the owner's used-word check. The first string that
 * passes goes into items, adds its length to priority and triggers data.startPlayback(); if starts
 * or time run out, persistent is set and data.commitPuzzle() is called. The enabled flag, which
 * another thread such as WordGame.suspend can set, is polled throughout so the search can be
 * abandoned.
 */
import java.util.Vector;

// Source file: AiPlayer.java
public final class AiPlayer extends BackgroundTask {
    private String[] names;
    /**
     * Integer hash codes of path strings that failed the prefix check, so later passes skip them;
     * execute stops adding once 1000 are held, and contains scans linearly.
     */
    Vector seenHashes;

    public AiPlayer() {
        super("");
        this.names= new String[]{"Ваня", "Петя", "Саша", "Аркадий", "Макс"};
        this.seenHashes = new Vector(1000);
        this.type = 1;
        SeededRandom seededRandom = new SeededRandom(System.currentTimeMillis());
        this.title=this.names[seededRandom.nextInt(this.names.length)];
    }

    protected AiPlayer(String string) {
        super(string);
        this.names=new String[]{"Ваня", "Петя", "Саша", "Аркадий", "Макс"};
        this.seenHashes=new Vector(1000);
    }

    /**
     * WordGame.submitWord treats 1 as an accepted word and 2 as a rejection that removes the
     * tentative letter.
     */
    public final int appendTo(StringBuffer stringBuffer) {
        if (WordTrie.isWord(stringBuffer)) {
            return 1;
        }
        return 2;
    }

    /**
     * Null while active; otherwise the label restored by WordGame.loadState, or else a random word
     * from WordTrie.randomWord(5) for a new grid's middle column.
     */
    public final String describe() {
        if (this.active) {
            return null;
        }
        if (this.label != null) {
            return this.label;
        }
        return WordTrie.randomWord(5);
    }

    protected final void execute() {
        // The score picks the length floor and depth: 33 gives 3 and 5, 34 gives 5 and 8, any
        // other value gives 1 and 4.
        int level = GameSave.getScore();

        int maxDepth;
        int minLength;
        switch (level) {
        case 33: {
            minLength = 3;
            maxDepth = 5;
            break;
        }
        case 34: {
            minLength = 5;
            maxDepth = 8;
            break;
        }
        default: {
            minLength = 1;
            maxDepth = 4;
            break;
        }
        }
        this.enabled = false;

        long startTime = System.currentTimeMillis();
        while (!this.enabled) {
            this.persistent = false;
            // No start cells left: a floor of 3 or more triggers a rescan with a lower floor, e.g.
            // floor 5 and depth 8 become floor 2 and depth 5; otherwise the search ends.
            if (!this.owner.pickNextCell()) {
                if (minLength >= 3) {
                    this.owner.needsInit = true;
                    maxDepth = minLength;
                    minLength -= 3;
                    if (minLength < 2) {
                        minLength = 2;
                    }
                    continue;
                }
                break;
            }
            WordGame.searchDepth = maxDepth + 1;
            if (this.enabled) return;
            StringBuffer stringBuffer;
            while ((stringBuffer = this.owner.searchNextWord()) != null) {
                if (this.enabled) return;
                int currentLength = this.owner.getCurrentLength();
                
                if (stringBuffer.length() >= minLength) {
                    
                    String string = stringBuffer.toString();
                    Integer hash = new Integer(string.hashCode());
                    if (this.seenHashes.contains(hash)) continue;
                    if (!WordTrie.isPrefixMatch(stringBuffer, currentLength)) {
                        if (this.seenHashes.size() < 1000) {
                            this.seenHashes.addElement(hash);
                        }
                        continue;
                    }
                    if (this.enabled) {
                        return;
                    }
                    if (this.owner.isKnownWord(stringBuffer)) continue;
                    // Locking the owner makes the last enabled check and the recording of the word
                    // one step against other code synchronized on the game; a cancel seen here is
                    // reset and nothing is recorded.
                    synchronized (this.owner) {
                        if (this.enabled) {
                            this.enabled = false;
                            return;
                        }
                        String word=stringBuffer.toString();
                        this.items.addElement(word);
                        if (this.data==null)
                           throw new IllegalStateException("No listener found");
                       this.priority += stringBuffer.length();
                       this.data.startPlayback();
                       return;
                    }
                }
            }
            long elapsed;
            // Total search time is skill level minutes (level 2 gives 120000 ms); after 10 s with
            // a floor of 3 or more the clock restarts and the floor drops by 2, e.g. 5 to 3.
            if ((elapsed = System.currentTimeMillis() - startTime) > GameSave.getSkillLevel() * 60 * 1000) break;
            if (elapsed <= 10000L || minLength < 3) continue;
            startTime = System.currentTimeMillis();
            this.owner.needsInit = true;
            maxDepth = minLength;
            minLength -= 2;
            if (minLength >= 2) continue;
            minLength = 2;
        }
        if (this.enabled) {
            return;
        }
        // Signals that the player found nothing; WordGame.updateCompletion ends the level once
        // this and the game's stopped flag are both set.
        this.persistent = true;
        if (this.data != null) {
            this.data.commitPuzzle();
        }
        return;
    }
}
