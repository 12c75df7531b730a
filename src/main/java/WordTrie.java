/*
 * Looks words up in a letter trie read from the /dict/trie.dat resource, which is either held
 * whole in a byte array or read through a stream that is rewound before each lookup. load must run
 * first and chooses the mode. isWord follows a word letter by letter, isPrefixMatch searches
 * through matchAt and continueWord for a letter that completes a word at one position, and
 * randomWord walks random branches. All state is static and shared, including the stream position,
 * the scratch buffer and nextOffset, so each lookup assumes no other lookup runs at the same time.
 * Letters are positions in AssetLoader.alphabetChars.
 */
import java.io.DataInputStream;
import java.io.IOException;

// Dictionary trie layout: every node is an entry count byte followed by 3-byte entries,
// each a letter index (plus 32 when a word ends there) and a big-endian offset to the
// child node, 0xFFFF when there is none.
public final class WordTrie {


    /**
     * Stream over the dictionary in stream mode; every lookup rewinds it, by reset when a mark was
     * set or by reopening the resource.
     */
    private static DataInputStream dictStream;
    /**
     * Scratch space for candidate words built by matchAt; its class is also used to open the
     * resource.
     */
    private static StringBuffer scratchBuffer;
    /**
     * A word whose first character is in this string is rejected before any lookup.
     */
    private static String rejectChars;
    /**
     * Whole dictionary, sized to DeviceProfile.imageMemoryBudget; null in stream mode.
     */
    private static byte[] dictBytes;
    /**
     * True when dictBytes is null, in which case lookups read dictStream instead.
     */
    private static boolean streamMode;
    /**
     * Set by matchAt to the position it was asked to fill.
     */
    protected static int depth;

    /**
     * Absolute byte position of the child node that continueWord starts from; matchAt sets it just
     * before each call.
     */
    private static int nextOffset;

    static
    {
        nextOffset = 0;
        scratchBuffer = new StringBuffer(15);
        rejectChars = "ЪЬЫ";
    }

    /**
     * Must run before any lookup. Low-memory devices stream and mark the start so reset can return
     * there; other devices read the file into dictBytes and fall back to streaming if a read
     * fails.
     */
    public static void load()
    {
        dictStream = new DataInputStream(
                scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
        if (!DeviceProfile.highMemory)
        {
            if (dictStream.markSupported())
            {
                // The read limit is the memory budget, so reset stays valid as long as no more
                // than that many bytes are read after the mark.
                dictStream.mark(DeviceProfile.imageMemoryBudget);
            }
        }
        else
        {
            try
            {
                dictBytes = new byte[DeviceProfile.imageMemoryBudget];
                int read = 0, n;
                // read returns 0 once the array is full, or -1 at the end of the data, and either
                // one ends the loop.
                while ((n = dictStream.read(dictBytes, read, dictBytes.length - read)) > 0)
                    read += n;
                dictStream.close();
            }
            catch (IOException ioex)
            {
                dictBytes = null;
                if (dictStream.markSupported())
                {
                    dictStream.mark(DeviceProfile.imageMemoryBudget);
                }
            }
        }
        // The mode follows from whether dictBytes survived loading.
        streamMode = dictBytes == null;
    }

    /**
     * Exact lookup: true when GameSave.containsWord accepts the word or the trie path for it ends
     * on an entry flagged as a word end. Any exception, such as an empty word failing charAt(0),
     * yields false.
     */
    public static boolean isWord(StringBuffer word)
    {
        if (GameSave.containsWord(word.toString())) return true;
        try
        {
            // Checked before the rewind, so a rejected word never touches the stream.
            if (rejectChars.indexOf(word.charAt(0)) != -1)
                return false;
            int pointer = 0;
            if (streamMode)
            {
                // Returns to the start of the dictionary, by reset to the mark set in load or by
                // reopening the resource when marking is unsupported.
                if (dictStream.markSupported())
                {
                    dictStream.reset();
                }
                else
                {
                    dictStream.close();
                    dictStream = new DataInputStream(
                            scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
                }
            }
            
            for (int i = 0, wordLen = word.length(); i < wordLen; i++)
            {
                // A character not in alphabetChars gives -1, which no stored index matches, so the
                // lookup fails.
                byte letter = (byte) AssetLoader.alphabetChars.indexOf(word.charAt(i));
                byte itemCount;
                if (streamMode)
                {
                    itemCount = dictStream.readByte();
                }
                else
                {
                    itemCount = dictBytes[pointer++];
                }

                boolean found = false;
                // Entries are scanned in stored order. The code assumes ascending letter indices,
                // so passing the target letter ends the search.
                for (int j = 0; j < itemCount; j++)
                {
                    byte pos;
                    if (streamMode)
                    {
                        pos = (byte) dictStream.read();
                    } else
                    {
                        pos = dictBytes[pointer++];
                    }

                    int diff;
                    if (streamMode)
                        diff = dictStream.readChar();
                    else {
                        // Combines two bytes big-endian, matching what readChar returns in stream
                        // mode.
                        diff = (dictBytes[pointer] & 0xFF) << 8 | (dictBytes[pointer + 1] & 0xFF);
                        pointer += 2;
                    }

                    // Values above 31 carry the word-end flag of 32, so letter indices must stay
                    // below 32. Example: a stored 37 is letter 5 ending a word.
                    boolean last = pos > 31;
                    if (last)
                    {
                        pos = (byte) (pos - 32);
                    }

                    if (pos > letter)
                    {
                        return false;
                    }
                    if (pos == letter)
                    {
                        if (i == wordLen - 1)
                        {
                            // On the last letter only the word-end flag matters; the child offset
                            // is not followed.
                            return last;
                        }

                        // 0xFFFF means no child, so a longer word cannot continue here.
                        if (diff == 0xffff) return false;
                        found = true;
                        if (streamMode)
                            if (!DeviceProfile.isSamsung) {
                                // The offset counts from just after this entry, so skipping it
                                // lands on the child node.
                                dictStream.skip(diff);
                            } else {
                                SoftKeys.readFully(dictStream, diff);
                            }

                        else {
                            pointer += diff;
                        }

                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        catch (Exception e)
        {
            // a read failure counts as no match
        }
        return false;
    }

    /**
     * Asks matchAt for a letter at position i of word that makes a dictionary word, and word is
     * rewritten on success. Position 0 and words starting with a rejected character are refused.
     */
    public static boolean isPrefixMatch(StringBuffer word, int i)
    {
        if (i == 0) return false;
        
        if (rejectChars.indexOf(word.charAt(0)) != -1)
            return false;
        boolean result = matchAt(word, dictStream, i);
        return result;
    }

    // Follows word up to stringPointer, then fills that position with a letter that
    // completes a dictionary word; the completed word is written back into word.
    private static boolean matchAt(StringBuffer word, DataInputStream dfs, int stringPointer)
    {
        try
        {
            int pointer = 0;
            if (streamMode)
            {
                if (dfs.markSupported())
                {
                    dfs.reset();
                }
                else
                {
                    dictStream.close();
                    dfs = dictStream = new DataInputStream(
                            scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
                }
            }

            int wordLen = word.length();

            // depth is set before the walk, so it holds stringPointer even when the search fails.
            depth = stringPointer;
            // bytes read since the start of the dictionary
            int count = 0;
            // Becomes true once the walk reaches the node whose entries are the choices for
            // stringPointer.
            boolean followStack = false;
            if (stringPointer == 0)
                followStack = true;

            for (int i = 0; ; i++)
            {
                // Phase one follows the fixed letters before stringPointer just as isWord does,
                // counting every byte read or skipped.
                if (i < stringPointer && !followStack)
                {
                    byte letter = (byte) AssetLoader.alphabetChars.indexOf(word.charAt(i));
                    byte itemCount;
                    if (streamMode)
                    {
                        itemCount = dfs.readByte();
                    }
                    else
                    {
                        itemCount = dictBytes[pointer++];
                    }
                    // count must match every byte consumed, because entriesStart and nextOffset
                    // are derived from it and used as absolute positions after a rewind.
                    count++;

                    boolean found = false;
                    for (int j = 0; j < itemCount; j++)
                    {
                        byte pos;
                        if (streamMode)
                        {
                            pos = (byte) dfs.read();
                        } else
                        {
                            pos = dictBytes[pointer++];
                        }
                        count++;
                        int jumpOffset;
                        if (streamMode)
                            jumpOffset = dfs.readChar();
                        else
                        {
                            jumpOffset = ((dictBytes[pointer] & 0xFF) << 8) | (dictBytes[pointer + 1] & 0xFF);
                            pointer += 2;
                        }
                        count += 2;
                        if (pos > 31)
                        {
                            pos -= 32;
                        }

                        if (pos > letter)
                        {
                            return false;
                        }
                        if (pos != letter)
                        {
                            if (pos > letter)
                            {
                                return false;
                            }
                            continue;
                        }

                        found = true;
                        if (jumpOffset == 0xffff)
                            return false;

                        // After the letter just before the open position, the walk skips to the
                        // child that holds that position's choices; both branches skip, and this
                        // one also ends phase one.
                        if (i == stringPointer - 1)
                        {
                            if (streamMode)
                            {
                                if (!DeviceProfile.isSamsung) {
                                    dfs.skip(jumpOffset);
                                } else {
                                    SoftKeys.readFully(dfs, jumpOffset);
                                }
                            }
                            else
                            {
                                pointer += jumpOffset;
                            }
                            count += jumpOffset;
                            followStack = true;
                        } else {
                            if (streamMode) {
                                if (!DeviceProfile.isSamsung) {
                                    dfs.skip(jumpOffset);
                                } else {
                                    SoftKeys.readFully(dfs, jumpOffset);
                                }
                            } else {
                                pointer += jumpOffset;
                            }
                            count += jumpOffset;
                        }
                        break;
                    }
                    if (!found)
                        return false;
                    continue;
                }

                if (!followStack)
                    return false;

                byte itemCount;
                if (streamMode)
                {
                    itemCount = dfs.readByte();
                }
                else
                {
                    itemCount = dictBytes[pointer++];
                }
                count++;
                // Absolute position of this node's first entry; entry n starts 3 * n bytes later.
                int entriesStart = count;

                // Phase two at the last position: either the word's last letter is replaced or,
                // when stringPointer equals the length, a letter is appended.
                if (stringPointer == wordLen - 1 || stringPointer == wordLen)
                {
                    // the open position is the last letter: any word-ending entry completes the word
                    for (int n = 0; n < itemCount; n++)
                    {
                        byte pos;
                        if (streamMode)
                        {
                            pos = (byte) dfs.read();
                        } else
                        {
                            pos = dictBytes[pointer++];
                        }
                        if (pos > 31)
                        {
                            pos -= 32;
                            scratchBuffer.setLength(0);
                            scratchBuffer.append((Object) word);
                            // Appends when filling past the end, otherwise overwrites the open
                            // position.
                            if (stringPointer == wordLen)
                                scratchBuffer.append(AssetLoader.alphabetChars.charAt(pos));
                            else
                                scratchBuffer.setCharAt(stringPointer, AssetLoader.alphabetChars.charAt(pos));

                            // With no profile loaded the first candidate is taken; with one, a
                            // candidate the profile already knows is skipped and the search goes on.
                            if (GameSave.getProfile() == null)
                            {
                                word.setLength(0);
                                word.append((Object) scratchBuffer);
                                return true;
                            }
                            // A candidate the profile already knows is passed over and the scan
                            // continues.
                            if (!GameSave.getProfile().isKnownWord(scratchBuffer))
                            {
                                word.setLength(0);
                                word.append((Object) scratchBuffer);
                                return true;
                            }
                        }
                        // The offset bytes are consumed for every entry, accepted or not, to reach
                        // the next entry.
                        if (streamMode)
                        {
                            dfs.readChar();
                        } else
                        {
                            pointer += 2;
                        }
                    }
                    // No word-ending entry produced an acceptable word.
                    return false;
                }

                // try each letter of this node and check that the rest of word follows it
                boolean copyWord = true;
                // Each entry is a candidate for the open position, and continueWord checks the
                // remaining letters below its child.
                for (int n = 0; n < itemCount; n++)
                {
                    // continueWord moves the shared stream, so before every entry after the first
                    // the walk restarts from the beginning and seeks to that entry's absolute
                    // position. Example: entriesStart 10 and n = 2 seek to 16.
                    if (n != 0)
                    {
                        if (streamMode)
                        {
                            if (dfs.markSupported())
                            {
                                dfs.reset();
                            }
                            else
                            {
                                dictStream.close();
                                dfs = dictStream = new DataInputStream(
                                        scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
                            }
                        }
                        else
                        {
                            pointer = 0;
                        }
                        count = entriesStart + 3 * n;
                        if (streamMode)
                        {
                            if (!DeviceProfile.isSamsung) {
                                dfs.skip(count);
                            } else {
                                SoftKeys.readFully(dfs, count);
                            }
                        }
                        else
                        {
                            pointer += count;
                        }
                    }
                    byte pos;
                    if (streamMode)
                    {
                        pos = (byte) dfs.read();
                    } else
                    {
                        pos = dictBytes[pointer++];
                    }
                    if (pos > 31)
                    {
                        pos -= 32;
                    }
                    int jumpOffset;
                    if (streamMode)
                        jumpOffset = dfs.readChar();
                    else
                    {
                        jumpOffset = ((dictBytes[pointer] & 0xFF) << 8) | (dictBytes[pointer + 1] & 0xFF);
                        pointer += 2;
                    }
                    // Entries without a child cannot lead to the later letters and are skipped.
                    if (jumpOffset != 0xffff)
                    {
                        count += 3;
                        // count now points just past this entry, so adding the relative offset
                        // gives the child's absolute position; count 19 with offset 40 starts
                        // continueWord at 59.
                        nextOffset = count + jumpOffset;
                        // scratchBuffer is refreshed from word only when a previous candidate
                        // changed it.
                        if (copyWord)
                        {
                            scratchBuffer.setLength(0);
                            scratchBuffer.append((Object) word);
                            copyWord = false;
                        }
                        // continueWord does not check the character at stringPointer, so the
                        // candidate letter is written only after the rest of the word matches.
                        if (continueWord(scratchBuffer, stringPointer + 1, dfs))
                        {
                            scratchBuffer.setCharAt(stringPointer, AssetLoader.alphabetChars.charAt(pos));
                            if (GameSave.getProfile() == null)
                            {
                                word.setLength(0);
                                word.append((Object) scratchBuffer);
                                return true;
                            }
                            if (!GameSave.getProfile().isKnownWord(scratchBuffer))
                            {
                                word.setLength(0);
                                word.append((Object) scratchBuffer);
                                return true;
                            }
                            // The rejected letter stays in scratchBuffer, so the next candidate
                            // starts from a fresh copy.
                            copyWord = true;
                        }
                    }
                }
                // No entry led to an acceptable word.
                return false;
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as no match.
            System.out.println("base errror ");
        }
        return false;
    }

    /**
     * Repeats buildWord until a walk yields a five-letter word; an IOException returns null.
     */
    public static String randomWord(int wordLen) {
        StringBuffer returnWord = new StringBuffer(5);
        try {
            while (!buildWord(returnWord, 5));
        } catch (IOException e) {
            return null;
        }
        return returnWord.toString();
    }

    private static boolean buildWord(StringBuffer returnWord, int wordLen)
            throws IOException
    {
        // Seeded from the clock on every call.
        SeededRandom rand = new SeededRandom(System.currentTimeMillis());
        returnWord.setLength(0);

        // Position in dictBytes; unused in stream mode.
        int pointer = 0;

        if (streamMode)
        {
            if (dictStream.markSupported())
            {
                dictStream.reset();
            }
            else
            {
                dictStream.close();
                dictStream = new DataInputStream(
                        scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
            }
        }
        for (int i = 0; i < wordLen; i++)
        {
            byte itemCount;
            if (streamMode)
            {
                itemCount = dictStream.readByte();
            } else
            {
                itemCount = dictBytes[pointer];
                pointer++;
            }

            // Chooses an entry of the current node from rand.nextInt(itemCount) and skips 3 bytes
            // for each earlier entry; index 2 skips 6 bytes.
            int index = rand.nextInt(itemCount);
            if (streamMode) {
                if (!DeviceProfile.isSamsung) {
                    dictStream.skip(3 * index);
                } else {
                    SoftKeys.readFully(dictStream, 3 * index);
                }
            }
            else
            {
                pointer += 3 * index;
            }

            byte pos;
            if (streamMode) {
                pos = (byte) dictStream.read();
            }
            else
            {
                pos = dictBytes[pointer];
                pointer++;
            }

            int diff;
            if (streamMode)
            {
                diff = (int) dictStream.readChar();
            }
            else
            {
                diff = ((dictBytes[pointer] & 0xFF) << 8) | (dictBytes[pointer + 1] & 0xFF);
                pointer += 2;
            }

            boolean last = pos > 31;
            if (last)
            {
                pos = (byte) (pos - 32);
            }

            // The letter is appended before the checks, so a failed walk leaves a partial word
            // that the next call clears.
            returnWord.append(AssetLoader.alphabetChars.charAt(pos));
            if (i == wordLen - 1)
            {
                // The walk succeeds only if the letter at the final position ends a word.
                return last;
            }

            // A node with no child ends the walk early, and randomWord tries again.
            if (diff == 0xffff)
                return false;

            if (streamMode)
            {
                if (!DeviceProfile.isSamsung) {
                    dictStream.skip(diff);
                } else {
                    SoftKeys.readFully(dictStream, diff);
                }
            }

            else
            {
                pointer += diff;
            }
        }
        return false;
    }

    // Checks the letters of word from index i on, starting at the node at nextOffset.
    private static boolean continueWord(StringBuffer word, int i, DataInputStream dfs)
            throws IOException
    {
        int pointer = 0;
                
        // Rewinds and seeks to nextOffset, an absolute position, instead of continuing from
        // wherever matchAt left the stream.
        if (streamMode)
        {
            if (dfs.markSupported())
            {
                dfs.reset();
            }
            else
            {
                dictStream.close();
                dfs = dictStream = new DataInputStream(
                        scratchBuffer.getClass().getResourceAsStream("/dict/trie.dat"));
            }
        }
        
        if (streamMode) {
            if (!DeviceProfile.isSamsung) {
                dfs.skip(nextOffset);
            } else {
                SoftKeys.readFully(dfs, nextOffset);
            }
        } else {
            pointer += nextOffset;
        }

        // Same per-letter matching as isWord; if i is already at or past the end, no letter is
        // checked and the result is false.
        for (int wordLen = word.length(); i < wordLen; i++)
        {
            byte letter = (byte) AssetLoader.alphabetChars.indexOf(word.charAt(i));
            byte itemCount;
            if (streamMode)
            {
                itemCount = dfs.readByte();
            }
            else
            {
                itemCount = dictBytes[pointer];
                pointer++;
            }

            boolean found = false;
            for (int j = 0; j < itemCount; j++)
            {
                byte pos;
                if (streamMode) {
                    pos = (byte) dfs.read();
                } else {
                    pos = dictBytes[pointer];
                    pointer++;
                }
                int diff;
                if (streamMode)
                    diff = dfs.readChar();
                else {
                    diff = (dictBytes[pointer] & 0xFF) << 8 | (dictBytes[pointer + 1] & 0xFF);
                    pointer += 2;
                }

                boolean last = pos > 31;
                if (last)
                {
                    pos = (byte) (pos - 32);
                }

                if (pos > letter)
                {
                    return false;
                }
                if (pos == letter)
                {
                    // At the word's last letter the result is the word-end flag of the matching
                    // entry.
                    if (i == word.length() - 1)
                    {
                        return last;
                    }

                    if (diff == 0xffff) return false;
                    if (streamMode)
                        if (!DeviceProfile.isSamsung) {
                            dfs.skip(diff);
                        } else {
                            SoftKeys.readFully(dfs, diff);
                        }

                    else {
                        pointer += diff;
                    }

                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return false;
    }
}
