/*
 * Thin wrapper over a MIDP Graphics object; setGraphics must be called before any other method,
 * and each call is passed straight to that object. Only tileImage adds logic of its own.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Source file: Painter.java
public final class Painter {
    protected Graphics graphics;

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, 20);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public final int getClipX() {
        return this.graphics.getClipX();
    }

    public final int getClipY() {
        return this.graphics.getClipY();
    }

    public final void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    /**
     * Fills the rectangle by stepping the image in both directions by the image's width, so the
     * image is treated as a square tile. Anchor 20 is Graphics.TOP | Graphics.LEFT, so each (x+dx,
     * y+dy) is a tile's top-left corner; with width 50 and a 16-pixel tile, dx takes 0, 16, 32 and
     * 48.
     */
    public final void tileImage(int x, int y, int width, int height, Image image) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipWidth = this.graphics.getClipWidth();
        int clipHeight = this.graphics.getClipHeight();
        int tileSize = image.getWidth();
        // clipRect intersects with the caller's clip, so tiles that run over the rectangle's edge
        // are cut off.
        this.graphics.clipRect(x, y, width, height);
        int dx = 0;
        while (dx <= width) {
            int dy = 0;
            while (dy <= height) {
                this.graphics.drawImage(image, x + dx, y + dy, 20);
                dy+=tileSize;
            }
            dx+=tileSize;
        }
        // Restores the clip saved on entry so later drawing is not limited to this rectangle.
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
