/*
 * Splash screen that paints the screen white and stacks two brand images centred horizontally: the
 * logo ends 5 pixels above the vertical middle and the second image starts 5 pixels below it.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class SplashScreen extends BaseScreen
{
    private Image noMocImage;
    private Image logoImage;
    private int screenWidth, screenHeight;

    public SplashScreen()
    {
        this.logoImage = AssetLoader.getImage("/images/brand/gs.png");
        this.noMocImage = AssetLoader.getImage("/images/brand/nomoc.png");
        // The size is cached here for centring, while the fill in drawScreen asks the canvas for
        // it again.
        screenWidth = ((Displayable) GameCanvas.getInstance()).getWidth();
        screenHeight = ((Displayable) GameCanvas.getInstance()).getHeight();
    }

    public final void drawScreen()
    {
        canvas.setColor(0xffffff);
        canvas.fillRect(0, 0, ((Displayable) GameCanvas.getInstance()).getWidth(),
                ((Displayable) GameCanvas.getInstance()).getHeight());
        // Shift binds looser than minus, so x is (screenWidth - width) / 2; a 240-pixel screen
        // with a 100-pixel logo gives 70.
        canvas.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1, (
                (screenHeight >> 1) - logoImage.getHeight() - 5),
                20);
        canvas.drawImage(noMocImage, screenWidth - noMocImage.getWidth() >> 1,
                (screenHeight >> 1) + 5, 20);
    }
}
