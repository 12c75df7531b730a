/*
 * Draws and measures text using one strip image that holds every glyph side by side. load reads a
 * resource laid out as a character count, then one character and width per glyph, then the glyph
 * height, then the encoded image bytes. The widths become running offsets, so each glyph's left
 * edge in the strip is the previous entry's offset. Each draw method clips the Painter to one
 * glyph cell and draws the whole strip shifted left so that only that glyph shows, then restores
 * the clip. reloadImage rebuilds just the image later, using the path and image length that load
 * kept.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Height in pixels of every glyph cell; each draw clips to this height.
     */
    private int charHeight;
    private Image fontImage;
    /**
     * Running sum of glyph widths, indexed like charSet: entry i is glyph i's right edge in the
     * strip and entry i-1 its left edge, so widths [5, 7, 6] are stored as [5, 12, 18].
     */
    private short[] charOffsets;
    /**
     * Characters the font covers, in strip order; a character's position here is its index into
     * charOffsets.
     */
    private String charSet;
    /**
     * Shared by all fonts; it is set once any font finishes load without an image and is never
     * cleared.
     */
    private static boolean imageMissing = false;
    /**
     * Only the two-argument constructor sets this; when it is false, isUsable reports true even
     * with no image.
     */
    private boolean requireImage;
    /**
     * Shared scratch buffer that collects characters while a font loads; load clears it before and
     * after use.
     */
    private static StringBuffer charBuffer = new StringBuffer(100);
    /**
     * Kept so reloadImage can reopen the same resource.
     */
    private String resourcePath;
    /**
     * Number of image bytes at the end of the resource, which reloadImage uses to skip the header.
     */
    private int imageDataLength;

    /**
     * Load errors of any kind are swallowed and may leave the font partly filled, so callers check
     * isUsable or hasImage afterwards.
     */
    public BitmapFont(String path, boolean needImage)
    {
            try
            {
                // Set before loading so that isUsable still reflects the requirement if load
                // throws.
                this.requireImage = needImage;
                load(path, needImage);
            }
            catch (Throwable t)
            {
            }
    }

    /**
     * Always tries to load the image but leaves requireImage false.
     */
    public BitmapFont(String path)
    {
        try
        {
            load(path, true);
        }
        catch (Throwable t)
        {
        }
    }

    private void load(String resourcePath, boolean loadImage)
            throws IOException
    {
        charBuffer.setLength(0);
        this.resourcePath = resourcePath;
        InputStream resourceStream = getClass().getResourceAsStream(resourcePath);
        // available() is read before anything else, and the image length is derived from it by
        // subtracting each header byte as it is consumed.
        int dataAvailable = resourceStream.available();

        DataInputStream resourceReader = new DataInputStream(resourceStream);
        int charCount = resourceReader.readInt();
        dataAvailable -= 4;

        charOffsets = new short[charCount];

        // each entry: the character, then its width; offsets are kept cumulative
        for (int i = 0; i < charCount; i++)
        {
            char characterCode = resourceReader.readChar();
            charBuffer.append(characterCode);
            dataAvailable -= 2;
            
            // The width byte is stored first and the previous offset is then added, which turns
            // widths into running totals.
            charOffsets[i] = resourceReader.readByte();
            dataAvailable--;
            if (i > 0)
                charOffsets[i] += this.charOffsets[i - 1];
        }
        
        int charHeight = resourceReader.readInt();
        this.charHeight = charHeight;
        dataAvailable -= 4;
        
        byte[] data;
        int remainingSize;

        // Whatever remains after the header is the image. With 10 characters the header is 4 + 10
        // * 3 + 4 = 38 bytes, so a stream reporting 1038 bytes leaves 1000 for the image.
        data = new byte[remainingSize = dataAvailable];
        int offset = 0;

        while (offset < remainingSize)
        {
            data[offset++] = (byte) resourceReader.read();
        }
        resourceReader.close();

        imageDataLength = remainingSize;

        // When loadImage is false only the metrics are kept, and reloadImage can create the image
        // later.
        if (loadImage)
        {
            try
            {
                // A decoding failure is ignored and leaves fontImage null.
                fontImage = Image.createImage(data, 0, remainingSize);
            }
            catch (Throwable t)
            {
            }
        }

        if (fontImage == null && !imageMissing)
        {
            imageMissing = true;
        }

        charSet = charBuffer.toString();
        charBuffer.setLength(0);


        // Requests a collection once the temporary byte array is no longer referenced, then yields
        // the thread.
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    public final boolean isUsable()
    {
        // False only when the image was required and is absent or has a zero dimension.
        return !(requireImage && (fontImage == null || fontImage.getWidth() == 0 ||
                fontImage.getHeight() == 0));
    }

    public final boolean hasImage()
    {
        return (fontImage != null && fontImage.getWidth() != 0 &&
                fontImage.getHeight() != 0);
    }

    /**
     * Rereads the image bytes of the resource that load used; load must have run so that
     * resourcePath and imageDataLength are set.
     */
    public final void reloadImage()
    {
        InputStream resourceStream = getClass().getResourceAsStream(resourcePath);

        try
        {
            // The header is what comes before the last imageDataLength bytes.
            int dataAvailable = resourceStream.available() - this.imageDataLength;

            // Samsung devices pass the header through SoftKeys.readFully instead of skip.
            if (DeviceProfile.isSamsung)
            {
                SoftKeys.readFully(resourceStream, dataAvailable);
            }
            else
            {
                resourceStream.skip(dataAvailable);
            }

            dataAvailable = this.imageDataLength;
            byte[] data = new byte[dataAvailable];

            int bytesRead = 0;

            while (bytesRead < dataAvailable)
            {
                data[bytesRead++] = (byte) resourceStream.read();
            }
            resourceStream.close();

            try
            {
                // On failure fontImage keeps its previous value.
                fontImage = Image.createImage(data, 0, dataAvailable);
            }
            catch (Throwable t)
            {
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Unlike the other draw methods, this raises each character code by 32 before lookup and
     * restores the clip after every character.
     */
    public final void drawString(Painter g, int x, int y, String text)
    {
        int length = text.length();
        int saveClipX = g.getClipX();
        int saveClipY = g.getClipY();
        int saveClipWidth = g.getClipWidth();
        int saveClipHeight = g.getClipHeight();

        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            // Example: a character with code 33 is looked up as code 65.
            c += 32;
            int index;
            // Characters missing from charSet are skipped and do not advance x.
            if ((index = indexOfChar(c)) != -1)
            {
                int width = charOffsets[index];
                int imgOffset = x;

                // The width is this offset minus the previous one, and the strip is drawn that
                // many pixels left of x. With offsets [5, 12, 18], glyph 2 at x = 100 is clipped
                // to 100..105 and the strip is drawn at 88, so strip columns 12..17 show.
                if (index > 0)
                {
                    width -= charOffsets[index - 1];
                    imgOffset -= charOffsets[index - 1];
                }
                g.setClip(x, y, width, charHeight);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so imgOffset and y place the strip's
                // top-left corner.
                g.drawImage(fontImage, imgOffset, y, 20);
                x += width;
            }
            g.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
        }
    }

    /**
     * Draws one glyph with no code shift. Nothing is drawn for an unknown character, and the
     * caller advances x itself, for example with charWidth.
     */
    public final void drawChar(Painter g, int x, int y, char c)
    {
        int index = indexOfChar(c);

        if (index != -1)
        {
            int imgOffset;
            int width;
            int saveClipX = g.getClipX();
            int saveClipY = g.getClipY();
            int saveClipWidth = g.getClipWidth();
            int saveClipHeight = g.getClipHeight();
            width = charOffsets[index];
            imgOffset = x;

            if (index > 0)
            {
                width -= charOffsets[index - 1];
                imgOffset -= charOffsets[index - 1];
            }
            g.setClip(x, y, width, charHeight);
            g.drawImage(fontImage, imgOffset, y, 20);
            g.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
        }
    }

    /**
     * Same layout as drawString, but with no code shift and a single clip restore after the loop.
     */
    public final void drawStringFast(Painter g, int x, int y, String text)
    {
        int length = text.length();
        int saveClipX = g.getClipX();
        int saveClipY = g.getClipY();
        int saveClipWidth = g.getClipWidth();
        int saveClipHeight = g.getClipHeight();

        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            int index;

            if ((index = indexOfChar(c)) == -1)
                continue;

            int width = charOffsets[index];
            int imgOffset = x;

            if (index > 0)
            {
                width -= charOffsets[index - 1];
                imgOffset -= charOffsets[index - 1];
            }
            g.setClip(x, y, width, charHeight);
            g.drawImage(fontImage, imgOffset, y, 20);
            x += width;
        }
        g.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
    }

    /**
     * Same as drawStringFast, but reads a StringBuffer directly.
     */
    public final void drawBuffer(Painter g, int x, int y, StringBuffer text)
    {
        int length = text.length();
        int saveClipX = g.getClipX();
        int saveClipY = g.getClipY();
        int saveClipWidth = g.getClipWidth();
        int saveClipHeight = g.getClipHeight();

        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            int index;

            if ((index = indexOfChar(c)) == -1)
                continue;

            int width = charOffsets[index];
            int imgOffset = x;

            if (index > 0)
            {
                width -= charOffsets[index - 1];
                imgOffset -= charOffsets[index - 1];
            }

            g.setClip(x, y, width, charHeight);
            g.drawImage(fontImage, imgOffset, y, 20);
            x += width;
        }
        g.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
    }

    /**
     * Linear search of charSet, returning -1 for characters the font lacks.
     */
    private int indexOfChar(char c)
    {
        return charSet.indexOf(c);
    }

    public final int getCharHeight()
    {
        return charHeight;
    }

    /**
     * Width taken from consecutive running offsets; 0 for unknown characters.
     */
    public final int charWidth(char c)
    {
        int index = indexOfChar(c);
        if (index != -1)
        {
            int width = charOffsets[index];
            if (index > 0)
            {
                width -= charOffsets[index - 1];

            }
            return width;
        }
        else
            return 0;
    }

    /**
     * Measures text the way drawStringFast advances x. No +32 shift is applied here, so it does
     * not match drawString's lookup.
     */
    public final int stringWidth(String s)
    {
        int width = 0;
        int length = s.length();

        for (int i = 0; i < length; i++)
        {
            int index;

            if ((index = indexOfChar(s.charAt(i))) == -1)
                continue;

            int charWidth = charOffsets[index];
            if (index > 0)
            {
                charWidth -= charOffsets[index - 1];
            }
            width += charWidth;
        }

        return width;
    }

    /**
     * StringBuffer counterpart of stringWidth.
     */
    public final int bufferWidth(StringBuffer s)
    {
        int width = 0;
        int length = s.length();

        for (int i = 0; i < length; i++)
        {
            int index;

            if ((index = indexOfChar(s.charAt(i))) == -1)
                continue;

            int charWidth = charOffsets[index];
            if (index > 0)
            {
                charWidth -= charOffsets[index - 1];

            }
            width += charWidth;
        }

        return width;
    }
}
