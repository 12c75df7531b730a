/*
 * Base for screens: each owns a Painter and starts with AssetLoader.listImage as its background.
 * paint only passes the Graphics to that Painter, and the key and show/hide hooks stay empty until
 * a subclass overrides them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
{
    protected final Painter canvas;
    protected Image backgroundImage;

    public BaseScreen()
    {
        backgroundImage = AssetLoader.listImage;
        canvas = new Painter();
    }

    public abstract void drawScreen();

    public final void paint(Graphics graphics)
    {
        this.canvas.setGraphics(graphics);
    }

    protected void onKeyPressed(int keyCode)
    {
    }

    protected void onKeyReleased(int keyCode)
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }
}
