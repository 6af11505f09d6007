import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The one screen of the MIDlet. Its own thread repaints at a steady frame rate; paint shows the
 * current screen through GameView, and the key methods move between screens.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static final int FRAME_MS = 60;
    private static final String[] GAME_MENU = {"continue", "main menu"};

    // 0=title 5=level intro 9=main menu 10=instructions 11=game 12=in-game menu
    static int screenState;
    static int transitionTimer;

    final GameView view = new GameView();
    private final BofP_N240_320 midlet;
    private final String[] mainMenu = {"new game", "instructions", "sound on", "exit"};
    private int selection;
    private volatile boolean running = true;

    GameCanvas(final BofP_N240_320 midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenState = 0;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            final long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            final long rest = FRAME_MS - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (final InterruptedException e) {
                    return;
                }
            }
        }
    }

    final void stop() {
        running = false;
        view.game.end();
    }

    protected void paint(final Graphics g) {
        // Keys change screens and release images, so they never run inside a paint.
        synchronized (view) {
            switch (screenState) {
                case 0://title
                    view.paintTitle(g);
                    break;
                case 9://main menu
                    view.paintMenu(g);
                    view.drawMenu(g, mainMenu, selection);
                    break;
                case 10://instructions
                    view.paintInstructions(g);
                    break;
                case 5://level intro
                    view.paintLevelIntro(g);
                    if (--transitionTimer <= 0) {
                        view.releaseLevelImages();
                        BofP_N240_320.paused = false;
                        screenState = 11;
                    }
                    break;
                case 11://game
                    view.paintGame(g);
                    break;
                case 12://in-game menu
                    view.paintMenu(g);
                    view.drawMenu(g, GAME_MENU, selection);
                    break;
            }
        }
    }

    protected void keyPressed(final int keyCode) {
        synchronized (view) {
            switch (screenState) {
                case 0://title
                case 10://instructions: any key goes to the main menu
                    show(9);
                    break;
                case 9:
                    if (menuKey(keyCode, mainMenu.length)) {
                        pickMain();
                    }
                    break;
                case 12:
                    if (menuKey(keyCode, GAME_MENU.length)) {
                        if (selection == 0) {//continue, still paused
                            show(11);
                        } else {//main menu
                            view.game.end();
                            show(9);
                        }
                    }
                    break;
                case 11:
                    // Keys 1, 2, 3 and the soft keys go as key codes, the rest as game actions.
                    if ((keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3) || keyCode == -6 || keyCode == -7) {
                        view.keyPressed(keyCode);
                    } else {
                        view.keyPressed(getGameAction(keyCode));
                    }
                    break;
            }
        }
    }

    protected void keyReleased(final int keyCode) {
        if (screenState == 11) {
            view.clearKey();
        }
    }

    /** Moves the selection on UP and DOWN; returns true when FIRE picks the selected item. */
    private boolean menuKey(final int keyCode, final int items) {
        switch (getGameAction(keyCode)) {
            case UP:
                selection = (selection + items - 1) % items;
                break;
            case DOWN:
                selection = (selection + 1) % items;
                break;
            case FIRE:
                return true;
        }
        return false;
    }

    private void pickMain() {
        switch (selection) {
            case 0://new game
                BofP_N240_320.score = 0;
                BofP_N240_320.level = 0;
                BofP_N240_320.gameOver = false;
                BofP_N240_320.paused = false;
                view.game.end();
                view.game = new GameThread();
                view.game.start();
                transitionTimer = 38;
                show(5);
                break;
            case 1:
                show(10);
                break;
            case 2:
                BofP_N240_320.soundEnabled = !BofP_N240_320.soundEnabled;
                mainMenu[2] = BofP_N240_320.soundEnabled ? "sound on" : "sound off";
                break;
            case 3:
                midlet.exit();
                break;
        }
    }

    /** Leaves the current screen, releasing its images, and shows another. */
    private void show(final int screen) {
        switch (screenState) {
            case 0:
            case 9:
            case 12:
                view.unloadMenuImages();
                break;
            case 10:
                view.unloadInstructionImages();
                break;
        }
        selection = 0;
        screenState = screen;
    }

    /** Draws the digits of value right-aligned, the last digit ending at x, gap px apart. */
    static void drawNumber(final Graphics g, final Image[] digits, int x, final int y, final int gap, int value) {
        do {
            final Image digit = digits[value % 10];
            x -= digit.getWidth();
            g.drawImage(digit, x, y, Graphics.TOP | Graphics.LEFT);
            x -= gap;
            value /= 10;
        } while (value > 0);
    }

    /** A realized and prefetched MIDI player for the resource at path, or null when that fails. */
    static Player loadPlayer(final String path) {
        try {
            final InputStream in = GameCanvas.class.getResourceAsStream(path);
            if (in == null) {
                throw new IOException("no resource " + path);
            }
            final Player player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            return player;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
