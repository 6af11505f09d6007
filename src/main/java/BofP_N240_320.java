import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows one full-screen GameCanvas and holds the game state that
 * GameView reads and writes.
 */
public class BofP_N240_320 extends MIDlet {

    public static boolean paused;
    public static boolean gameOver;
    // music on or off
    public static boolean soundEnabled = true;
    public static int score;
    // 0-based, 0..8
    public static int level;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    /** Exit from the main menu. */
    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
