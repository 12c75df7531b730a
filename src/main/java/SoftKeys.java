/*
 * Detects, stores and loads the key codes of the left and right soft keys, and wraps text for
 * bitmap fonts. recordSoftKey learns codes from key names, and once both sides are known saveKeys
 * writes them as one record of two ints. loadKeys reads that record back, or, when the store is
 * missing or unreadable, sets codes based on which vendor classes are present. leftSeen and
 * rightSeen are shared flags that tell softKeysReady whether both codes are set. readFully and
 * wrapText are standalone helpers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SoftKeys {

	private static String storeName = "BaldaSystem";

	public static int leftKey;

	public static int rightKey;

	private static boolean leftSeen;

	private static boolean rightSeen;

	private static StringBuffer textBuffer = new StringBuffer(200);

	/**
	 * Consumes up to size bytes from in, discarding them, and reports whether all of them arrived
	 * before the stream ended.
	 */
	protected static boolean readFully(InputStream in, long size)
			throws IOException {
		if (size == 0)
			return true;

		long total = 0;
		long wanted = size;
		do {
			int readed = 0;
			int needRead = 0;
			// Splits the count into int-sized chunks because read takes int lengths.
			if (size > Integer.MAX_VALUE) {
				needRead = Integer.MAX_VALUE;
				size -= Integer.MAX_VALUE;
			} else {
				needRead = (int) size;
				size = 0;
			}

			// For size 3000, the 1024-byte buffer is reused for reads of up to 1024, 1024 and 952
			// bytes.
			byte[] buff = new byte[Math.min(needRead, 1024)];
			// Loops until needRead bytes have been read or the stream ends.
			int n;
			while (readed < needRead && (n = in.read(buff, 0, Math.min(needRead - readed,
					1024))) >= 0)
				readed += n;
			total += readed;
		} while (size > 0);

		// true when every requested byte was read
		return total == wanted;
	}

	/**
	 * Remembers a soft key code detected from the key name and stores both
	 * codes once left and right keys are known.
	 */
	protected static void recordSoftKey(String name, int c, int keyCode) {
		// Returns early when keyCode equals one of the game action constants.
		if (keyCode == Canvas.DOWN || keyCode == Canvas.UP
				|| keyCode == Canvas.RIGHT || keyCode == Canvas.LEFT
				|| keyCode == Canvas.FIRE) {
			return;
		}
		// Digits, star, hash and the listed negative codes are never taken as soft keys.
		if (c >= '0' && c <= '9' || c == '*' || c == '#' || c == -8 || c == -11
				|| c == -10) {
			return;
		}
		name = name.toLowerCase();
		if (name != null
				&& (name.indexOf("soft") != -1 || name.indexOf("selection") != -1)) {
			// A name matching both sides, such as one containing both "left" and "2", is treated
			// as left because left is tested first.
			if (name.indexOf("left") != -1 || name.indexOf("1") != -1) {
				leftKey = c;
				leftSeen = true;
				// Saves as soon as the second side becomes known, and saves again on each later
				// detection.
				if (rightSeen) {
					saveKeys();
				}
			} else if (name.indexOf("right") != -1 || name.indexOf("2") != -1) {
				rightKey = c;
				rightSeen = true;
				if (leftSeen) {
					saveKeys();
				}
			}
		}
	}

	/**
	 * Returns true when both soft key codes are known.
	 */
	public static boolean softKeysReady() {
		if (leftSeen && rightSeen) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the soft key codes in the record store, replacing old data.
	 */
	private static void saveKeys() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// Deleting and recreating the store makes the new data record ID 1, which is the ID
			// loadKeys reads.
			if (store.getNumRecords() > 0) {
				store.closeRecordStore();
				RecordStore.deleteRecordStore(storeName);
				store = RecordStore.openRecordStore(storeName, true);
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outputStream);
			try {
				// Record layout: left code, then right code, 8 bytes in total.
				out.writeInt(leftKey);
				out.writeInt(rightKey);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer = outputStream.toByteArray();
			store.addRecord(buffer, 0, buffer.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the soft key codes; without stored data they are guessed from
	 * vendor specific classes.
	 */
	protected static void loadKeys() {
		RecordStore store = null;
		try {
			// Does not create the store, so a first run raises RecordStoreException and falls into
			// the detection branch; a missing record 1 does the same, since
			// InvalidRecordIDException is a RecordStoreException.
			store = RecordStore.openRecordStore(storeName, false);
			ByteArrayInputStream bis = new ByteArrayInputStream(store
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bis);
			try {
				leftKey = dis.readInt();
				rightKey = dis.readInt();
			} catch (IOException e) {
				// A short record still marks both keys as seen, with the codes set to these
				// extremes.
				leftKey = Integer.MAX_VALUE;
				rightKey = Integer.MIN_VALUE;
			}
			leftSeen = true;
			rightSeen = true;
		} catch (RecordStoreException e) {
			leftSeen = false;
			rightSeen = false;
			try {
				Class.forName("com.siemens.mp.lcdui.Image");
				// Siemens phones
				leftKey = -1;
				rightKey = -4;
				leftSeen = true;
				rightSeen = true;
				saveKeys();
				return;
			} catch (ClassNotFoundException e1) {
			}
			// Unlike the first probe, these do not return, so when several classes exist the last
			// match wins and each match saves.
			try {
				Class.forName("com.motorola.phonebook.PhoneBookRecord");
				// Motorola phones
				leftKey = -21;
				rightKey = -22;
				leftSeen = true;
				rightSeen = true;
				saveKeys();
			} catch (ClassNotFoundException e2) {
			}
			try {
				Class.forName("com.nokia.mid.ui.DeviceControl");
				// Nokia phones
				leftKey = -6;
				rightKey = -7;
				leftSeen = true;
				rightSeen = true;
				saveKeys();
			} catch (ClassNotFoundException e3) {

			}
			try {
				Class.forName("com.samsung.util.LCDLight");
				// Samsung phones
				leftKey = -6;
				rightKey = -7;
				leftSeen = true;
				rightSeen = true;
				saveKeys();
			} catch (ClassNotFoundException e3) {
			}
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps text so that each line fits into the given width.
	 */
	public static String wrapText(String message, BitmapFont font, int width,
			boolean firstLineWrapped) {
		// textBuffer is shared static state, cleared at each call.
		textBuffer.setLength(0);
		// Estimates characters per line from the mean width of two sample letters: width 160 with
		// widths 10 and 6 gives 160 / 8 = 20.
		int sz = width
				/ ((font.charWidth('щ') + font.charWidth('а')) >> 1);
		int ptr = 0;

		int count = message.length();
		while (true) {
			int currentPos = ptr + sz;
			if (currentPos > count) {
				currentPos = count;
			}
			String s = message.substring(ptr, currentPos);
			// A piece shorter than sz is the rest of the message, so it ends the loop.
			if (s.length() < sz) {
				textBuffer.append(s);
				break;
			}

			// false when nothing follows the line to skip: a hyphen, which is kept, or a hard cut
			boolean flag = true;
			int newlinePos = s.lastIndexOf('\n');
			// A newline at index 0 is not used as a break point, so such a piece is split at
			// spaces or hyphens instead.
			if (newlinePos > 0) {
				s = s.substring(0, newlinePos);

			} else {
				int spacePos = s.lastIndexOf(' ');
				int hyphenPos = s.lastIndexOf('-');
				int breakPos = Math.max(spacePos, hyphenPos);
				// A cut at a space drops the space, a cut at a hyphen keeps the hyphen, and a
				// piece with no break point is cut hard after sz characters.
				if (breakPos <= 0 || breakPos == hyphenPos) {
					flag = false;
				}
				if (breakPos > 0) {
					if (flag) {
						s = s.substring(0, breakPos);
					} else {
						s = s.substring(0, breakPos + 1);
					}
				}
			}
			// For "abc def ghij" with sz 8, the piece "abc def " is cut to "abc def", and ptr
			// becomes 7, then 8 to skip the space. The next piece, "ghij", ends the text as "abc
			// def\nghij".
			int z = ptr += s.length();
			textBuffer.append(s);
			if (z == count) {
				break;
			}

			textBuffer.append('\n');
			// Skips the newline or space that the line ended on.
			if (flag) {
				ptr++;
			}
		}
		// Adds a leading space before the first line when requested.
		if (firstLineWrapped) {
			textBuffer.insert(0, ' ');
		}		
		String result = textBuffer.toString();
		return result;
	}
}
