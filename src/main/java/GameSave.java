/*
 * Persists the player's settings and saved game in one record store and a user word list in a
 * second. loadState and loadWordList take the MIDlet at startup. Each reads record 1 and compares
 * its stored version string with the MIDlet-Version property; on a mismatch or any error it resets
 * and rewrites the store. saveState writes version, name, score, hints flag, skill and an optional
 * WordGame snapshot in a fixed order that loadState reads back identically. All state lives in
 * static fields shared through getters.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSave {

    private static String stateStoreName = "baldaBT_";
    private static String wordListStoreName = "baldaBTUserWordList_";

    static {
        // both record store names carry the edition suffix
        stateStoreName = stateStoreName + "LITE";
        wordListStoreName = wordListStoreName + "LITE";
    }

    private static int score;

    private static boolean hintsEnabled; // we are using this variable for sound as well
    public static StringTable textTable = new StringTable();
    private static boolean firstLaunch = true;

    private static byte skillLevel;
    private static String playerName;
    /**
     * Words read from the word-list store; only loadWordList adds to it here, and containsWord
     * searches it.
     */
    private static Vector wordList = new Vector();
    /**
     * Optional saved game; saveState writes a flag before it so loadState knows whether to read
     * one.
     */
    private static WordGame profile;
    /**
     * Version string written at the head of both stores. Only loadState or resetState sets it, so
     * one of them must run before saveState or saveWordList.
     */
    private static String version;

    protected static MIDlet midlet;
    protected static BackgroundTask mainScreen;
    
    public static String getPlayerName() {
        return playerName;
    }

    public static void setPlayerName(String value) {
        playerName = value;
    }

    public static byte getSkillLevel() {
        return skillLevel;
    }

    public static boolean isHintsEnabled() {
        return hintsEnabled;
    }

    public static void setHintsEnabled(boolean value) {
        hintsEnabled = value;
    }

    public static WordGame getProfile() {
        return profile;
    }

    public static void setScore(int aScore) {
        score = aScore;
    }

    public static void setSkillLevel(byte value) {
        skillLevel = value;
    }

    public static int getScore() {
        return score;
    }

    /**
     * Saves at once, so the stored game follows every profile change.
     */
    public static void setProfile(WordGame value) {
        profile = value;
        saveState();
    }

    /**
     * Linear search using equals; null is reported as absent.
     */
    public static boolean containsWord(String word) {
        return (word != null && wordList.indexOf(word) != -1);
    }

    protected static String shortNumber;
    protected static String activationCode;
    protected static String paymentText;

    /**
     * Reads payment settings from the application descriptor. payment-text falls back to a
     * StringTable entry when absent, while the number and code stay null.
     */
    public static void readAppProperties(MIDlet midlet) {
        // the noSMS property is read but has no effect
        String propertyString = midlet.getAppProperty("noSMS");
        if (propertyString != null && !propertyString.equals("0") && propertyString.length() != 0) {
            propertyString.equals("1");
        }

        paymentText = midlet.getAppProperty("payment-text");
        shortNumber = midlet.getAppProperty("short-number");
        activationCode = midlet.getAppProperty("code");

        if (paymentText == null) {
            paymentText = StringTable.get(77);
        }
    }

    /**
     * Reads record 1 as a version string, a count and that many words. A differing version, a
     * missing store or any read error rewrites the store from the current wordList. On a first
     * call nothing has been added yet, so the stored list becomes empty.
     */
    public static void loadWordList(MIDlet midlet) {
        GameSave.midlet = midlet;

        String MIDletVersion = midlet.getAppProperty("MIDlet-Version");

        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(wordListStoreName, false);
            byte data[] = rs.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            String _version = dis.readUTF();
            if (!_version.equals(MIDletVersion)) {
                // The finally block still closes the store and stream after this return.
                saveWordList();
                return;
            }

            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String word = dis.readUTF();
                wordList.addElement(word);
            }
        } catch (RecordStoreException recordStoreException) {
            saveWordList();
        } catch (Exception exception) {
            saveWordList();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes version, word count and words into one record, overwriting record 1 when the
     * store has any record and adding the first one otherwise. A fresh store numbers that first
     * record 1, matching what loadWordList reads. Errors are swallowed.
     */
    private static void saveWordList() {
        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte data[];
        try {
            rs = RecordStore.openRecordStore(wordListStoreName, true);
            int size = wordList.size();
            dos.writeUTF(version);
            dos.writeInt(size);
            for (int i = 0; i < size; i++) {
                String word = (String) wordList.elementAt(i);
                dos.writeUTF(word);
            }
            data = baos.toByteArray();
            dos.close();
            baos.close();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException recordStoreException) {
        } catch (IOException iOException) {

        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveState() {
        if (profile != null && profile.word == null) {
            return; // nothing to save while the profile has no word
        }

        // Fields are written in the exact order loadState reads them, so a layout change must be
        // made in both. A mismatch makes loading fail into the reset path.
        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte data[];
        try {
            rs = RecordStore.openRecordStore(stateStoreName, true);
            dos.writeUTF(version);
            dos.writeUTF(playerName);
            dos.writeInt(score);
            dos.writeBoolean(hintsEnabled);
            dos.writeByte(skillLevel);
            // The flag lets loadState skip WordGame.loadState when no game is saved.
            boolean hasProfile = (profile != null);
            dos.writeBoolean(hasProfile);
            if (hasProfile) {
                profile.saveState(dos);
            }
            data = baos.toByteArray();
            dos.close();
            baos.close();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException recordStoreException) {
        } catch (IOException iOException) {

        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A store from another MIDlet version is closed and deleted before defaults are written, so an
     * old layout is never read further. A missing store or any read error also resets to defaults
     * and saves them. firstLaunch becomes false only after a full read succeeds.
     */
    public static void loadState(MIDlet midlet) {
        GameSave.midlet = midlet;
        
        String MIDletVersion = midlet.getAppProperty("MIDlet-Version");

        RecordStore rs = null;
        DataInputStream dis = null;
        Display.getDisplay(midlet);
        try {
            rs = RecordStore.openRecordStore(stateStoreName, false);

            byte data[] = rs.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            String _version = dis.readUTF();
            if (!_version.equals(MIDletVersion)) {
                // Closed and nulled before deletion, because deleteRecordStore refuses an open
                // store and finally would otherwise close it again.
                rs.closeRecordStore();
                rs = null;
                RecordStore.deleteRecordStore(stateStoreName);
                resetState(MIDletVersion);
                saveState();
                return;
            }
            version = MIDletVersion;
            playerName = dis.readUTF();
            score = dis.readInt();
            hintsEnabled = dis.readBoolean();
            skillLevel = dis.readByte();
            boolean hasProfile = dis.readBoolean();
            if (hasProfile) {
                profile = WordGame.loadState(dis);
            }
            firstLaunch = false;
        } catch (RecordStoreException recordStoreException) {
            resetState(MIDletVersion);
            saveState();
        } catch (Exception exception) {
            resetState(MIDletVersion);
            saveState();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }

            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Defaults are hints and sound on, score 33, skill 3 and a default name. The profile and word
     * list are left as they are.
     */
    private static void resetState(String MIDletVersion) {
        hintsEnabled = true;
        score = 33;
        skillLevel = 3;
        playerName = "Игрок";
        version = MIDletVersion;
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static void clearFirstLaunch(boolean value) {
        firstLaunch = false;
    }
}
