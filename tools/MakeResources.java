/*
 * Builds the game's resources offline: a packed dictionary trie from the hunspell word list,
 * bitmap fonts and a letter sheet drawn with DejaVu fonts through AWT, flat-colour placeholder
 * images and silent tunes. main runs the steps in a fixed order, and each step writes its files
 * through write under OUT. ALPHABET is the shared link: its order fixes the letter indices stored
 * in the trie, the glyph order of the alphabet font and the frame order of the letter sheet.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: the dictionary trie, the bitmap fonts,
 * placeholder images and silent tunes. Not packaged; run by hand from the project root with
 * `java tools/MakeResources.java` on a machine with Debian's hunspell-ru and fonts-dejavu-core.
 */
public class MakeResources {

    /**
     * Thirty-two letters with no Ё, so every letter index is 0 to 31 and still fits in a byte
     * after the end flag of 32 is added.
     */
    static final String ALPHABET = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    static final String DICTIONARY = "/usr/share/hunspell/ru_RU.dic";
    static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    /**
     * A relative path, resolved against the working directory.
     */
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        writeTrie();
        writeFonts();
        writeImages();
        for (String tune : new String[] {"main_theme", "win", "lose", "pause"}) {
            write("midi/" + tune + ".mid", silentMidi());
        }
    }

    /**
     * Creates any missing parent folders and overwrites an existing file.
     */
    static void write(String path, byte[] data) throws IOException {
        File file = new File(OUT, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        System.out.println(path + ": " + data.length + " bytes");
    }

    // ---- dictionary ----

    /** A trie node: letter index to child; ends marks the letters at which a word ends. */
    static class Node {
        /**
         * Sorted keys make both the serialized entries and the subtrees come out in letter order.
         */
        TreeMap<Integer, Node> children = new TreeMap<>();
        TreeSet<Integer> ends = new TreeSet<>();
    }

    /**
     * Nouns in the nominative singular: lower-case entries of 3 to 6 letters whose only affix
     * flag is one of F to K. Longer words would push the root's offsets past 16 bits.
     */
    static void writeTrie() throws IOException {
        Pattern noun = Pattern.compile("([а-яё]{3,6})/[FGHIJK]");
        Node root = new Node();
        int count = 0;
        for (String line : Files.readAllLines(new File(DICTIONARY).toPath(), StandardCharsets.UTF_8)) {
            Matcher m = noun.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            // Ё is folded to Е after upper-casing because ALPHABET has no Ё.
            String word = m.group(1).toUpperCase().replace('Ё', 'Е');
            Node node = root;
            for (int i = 0; i < word.length(); i++) {
                int letter = ALPHABET.indexOf(word.charAt(i));
                // The last letter creates no node: it is recorded in the ends set of its prefix's
                // node. For КОТ, the path goes root to К to О, and Т goes into that node's ends.
                if (i == word.length() - 1) {
                    node.ends.add(letter);
                } else {
                    node = node.children.computeIfAbsent(letter, k -> new Node());
                }
            }
            // This counts matching lines, so a word that repeats is counted each time but stored
            // once.
            count++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeNode(root, out);
        System.out.println(count + " dictionary entries");
        write("dict/trie.dat", out.toByteArray());
    }

    /**
     * A node is its entry count, then 3-byte entries sorted by letter, then its children depth
     * first; an entry's offset counts from the byte after it to its child's node.
     */
    static void writeNode(Node node, ByteArrayOutputStream out) {
        // The node's letters are the union of letters with a child and letters that end a word.
        // Each child is serialized first into its own buffer, so that every subtree's length is
        // known before the offsets are written.
        TreeSet<Integer> letters = new TreeSet<>(node.children.keySet());
        letters.addAll(node.ends);
        List<byte[]> subtrees = new ArrayList<>();
        for (int letter : letters) {
            Node child = node.children.get(letter);
            ByteArrayOutputStream sub = new ByteArrayOutputStream();
            if (child != null) {
                writeNode(child, sub);
            }
            subtrees.add(sub.toByteArray());
        }
        // A single byte of entry count; a node has at most 32 letters.
        out.write(letters.size());
        int i = 0;
        int before = 0;
        for (int letter : letters) {
            out.write(letter + (node.ends.contains(letter) ? 32 : 0));
            // 0xFFFF marks an entry with no child, which is why a real offset must stay below it.
            int offset = 0xFFFF;
            if (subtrees.get(i).length > 0) {
                // The offset skips the entries left after this one, then the earlier subtrees.
                // Take letters A (10-byte subtree), B (ends only) and C (7 bytes): A gets 3 * 2 +
                // 0 = 6, B gets 0xFFFF, and C gets 0 + 10 = 10.
                offset = 3 * (letters.size() - 1 - i) + before;
                if (offset >= 0xFFFF) {
                    throw new IllegalStateException("offset past 16 bits");
                }
            }
            // High byte first.
            out.write(offset >> 8);
            out.write(offset & 0xFF);
            before += subtrees.get(i).length;
            i++;
        }
        for (byte[] subtree : subtrees) {
            out.write(subtree, 0, subtree.length);
        }
    }

    // ---- fonts ----

    static void writeFonts() throws IOException {
        // Punctuation and digits come first, then case pairs of Latin A–Z and Cyrillic А–Я. Ёё is
        // appended on its own because it lies outside the code range of А to Я.
        StringBuilder text = new StringBuilder(" !\"'(),-./:;<>?\\_0123456789");
        for (char c = 'A'; c <= 'Z'; c++) {
            text.append(c).append(Character.toLowerCase(c));
        }
        for (char c = 'А'; c <= 'Я'; c++) {
            text.append(c).append(Character.toLowerCase(c));
        }
        text.append("Ёё");
        Color dark = new Color(0x202020);
        writeFont("firstFont", text.toString(), "DejaVuSans-Bold.ttf", 14, dark);
        writeFont("secondFont", text.toString(), "DejaVuSans.ttf", 14, dark);
        writeFont("selectedMenuFont", text.toString(), "DejaVuSans.ttf", 14, new Color(0x8B0000));
        writeFont("thirdFont", text.toString(), "DejaVuSans.ttf", 12, dark);
        writeFont("alphabet", ALPHABET, "DejaVuSans-Bold.ttf", 12, dark);
        writeFont("helpFont", text.toString(), "DejaVuSans.ttf", 11, dark);
    }

    static Font font(String ttf, int size) throws IOException {
        try {
            return Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + ttf)).deriveFont((float) size);
        } catch (java.awt.FontFormatException e) {
            throw new IOException(e);
        }
    }

    /** int count; count times (char, byte width); int glyph height; then the PNG strip. */
    static void writeFont(String name, String chars, String ttf, int size, Color color) throws IOException {
        Font font = font(ttf, size);
        // A throwaway 1x1 image supplies font metrics before the strip's size is known.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = probe.getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        int[] widths = new int[chars.length()];
        int total = 0;
        for (int i = 0; i < chars.length(); i++) {
            // a pixel of room on each side keeps a glyph's edge out of its neighbours' frames
            widths[i] = metrics.charWidth(chars.charAt(i)) + 2;
            total += widths[i];
        }
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The byte order is count, then char and width-byte pairs, then height, then the PNG.
        // writeByte keeps only the low 8 bits of each width.
        out.writeInt(chars.length());
        int x = 0;
        for (int i = 0; i < chars.length(); i++) {
            out.writeChar(chars.charAt(i));
            out.writeByte(widths[i]);
            // The glyph is drawn one pixel into its frame, with its baseline at the ascent.
            g.drawString(String.valueOf(chars.charAt(i)), x + 1, metrics.getAscent());
            x += widths[i];
        }
        out.writeInt(height);
        ImageIO.write(strip, "png", out);
        write("fnt/" + name + ".fnt", bytes.toByteArray());
    }

    // ---- images ----

    static void writeImages() throws IOException {
        // Full-screen 240x320 backgrounds in one flat colour.
        for (String name : new String[] {"gameScreen", "mainMenuBackGr", "list", "list1", "list2", "list3", "list4"}) {
            writeImage(name, flat(240, 320, 0xF2EBD9));
        }
        writeImage("menuBackGr", flat(16, 16, 0xFFF8E0));
        writeImage("cube", flat(28, 28, 0xD8D0C0));
        writeImage("cube3", flat(28, 28, 0x9CC8F0));
        writeImage("selector_big", flat(10, 10, 0x8B0000));
        writeImage("menu_selector_big", flat(10, 10, 0x8B0000));
        writeImage("skrep", flat(20, 10, 0x808080));
        writeImage("brand/gs", flat(100, 40, 0x3060A0));
        writeImage("brand/nomoc", flat(100, 40, 0x60A030));
        writeImage("alphabet", letterSheet());
    }

    static BufferedImage flat(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        return image;
    }

    /**
     * 8 letters a row in 30x30 frames; four bands of four rows: the chosen cell, a plain letter,
     * the cursor and a traced letter, told apart by background colour.
     */
    static BufferedImage letterSheet() throws IOException {
        // 8 frames of 30 pixels make the 240-pixel width. 32 letters fill 4 rows, and 4 bands of 4
        // rows of 30 pixels make the 480-pixel height.
        int[] bands = {0xF0D040, 0xFFFFFF, 0x9CC8F0, 0x90D890};
        BufferedImage image = new BufferedImage(240, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font("DejaVuSans-Bold.ttf", 18));
        FontMetrics metrics = g.getFontMetrics();
        for (int band = 0; band < 4; band++) {
            for (int i = 0; i < ALPHABET.length(); i++) {
                int x = (i % 8) * 30;
                // For band 2 and letter index 9: x = (9 % 8) * 30 = 30 and y = (2 * 4 + 1) * 30 =
                // 270.
                int y = (band * 4 + i / 8) * 30;
                g.setColor(new Color(bands[band]));
                g.fillRect(x, y, 30, 30);
                g.setColor(new Color(0x202020));
                String letter = ALPHABET.substring(i, i + 1);
                // The letter is centred across the frame by its string width. Placing the baseline
                // at (30 + ascent - descent) / 2 centres the ascent-to-descent box vertically.
                g.drawString(letter, x + (30 - metrics.stringWidth(letter)) / 2,
                        y + (30 + metrics.getAscent() - metrics.getDescent()) / 2);
            }
        }
        return image;
    }

    /**
     * Files are written as PNG under images/, and a name such as brand/gs makes a subfolder.
     */
    static void writeImage(String name, BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        write("images/" + name + ".png", out.toByteArray());
    }

    // ---- tunes ----

    /** A format 0 MIDI file whose one track holds a beat of silence. */
    static byte[] silentMidi() {
        return new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0,
        };
    }
}
