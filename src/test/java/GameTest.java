/*
 * The tests boot the MIDlet headless in MicroEmulator on a 240 by 320 screen, then drive the
 * GameCanvas by calling its key and paint methods directly and read pixels from an off-screen
 * image they paint into. Game rules are tested by placing pigs and shots straight into the running
 * GameThread's arrays and polling with await until its thread reaches the expected state. Screen
 * state, score, level, lives, pause and game over are static, so tests reset or restore what they
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet headless in MicroEmulator for each test and drives its canvas by keys. */
public class GameTest {

    /**
     * Raw key codes handed to keyPressed; the canvas turns them into game actions through
     * getGameAction, and the tests rely on the emulated device mapping them to the actions named.
     */
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int LEFT = -3;
    private static final int FIRE = -5;

    private BofP_N240_320 midlet;
    private GameCanvas canvas;
    private Image screen;
    private Graphics g;

    interface Condition {
        boolean holds();
    }

    @Before
    public void start() throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        // Loads BofP_N240_320 through the system class loader on a resizable device of the
        // canvas's expected size.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "BofP_N240_320"});
        midlet = (BofP_N240_320) MIDletBridge.getCurrentMIDlet();
        // startApp runs on the emulator's own thread.
        await(() -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    @After
    public void stop() {
        // Stops the canvas's repaint thread and ends the game thread, so neither outlives the
        // test.
        midlet.destroyApp(true);
    }

    private static void await(final Condition condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, then asserts, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.holds(); ++i) {
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }

    /** The colour at the centre of main menu row i: white when selected, grey when not. */
    private int row(final int i) {
        final int[] rgb = new int[1];
        canvas.paint(g);
        // Row i is sampled at x 121, y 36 + 30i: row 3 is read at y 126.
        screen.getRGB(rgb, 0, 1, 121, 36 + 30 * i, 1, 1);
        // getRGB yields ARGB, and the mask drops alpha so plain RGB values compare.
        return rgb[0] & 0xffffff;
    }

    private GameThread newGame() throws InterruptedException {
        // The first FIRE leaves the title; the second picks "new game", since show resets the
        // selection to 0.
        canvas.keyPressed(FIRE);
        canvas.keyPressed(FIRE);
        assertEquals(5, GameCanvas.screenState);
        // The canvas's own thread counts transitionTimer down from 38, one per painted frame,
        // before switching to the game.
        await(() -> GameCanvas.screenState == 11);
        return canvas.view.game;
    }

    /** A pig of the given kind over the cannon, alone on the field. */
    private static GameThread.Pig pigOverCannon(final GameThread game, final int kind, final int y) {
        final GameThread.Pig pig = new GameThread.Pig();
        // Matches the lane moveShots gives a shot from the cannon: its centre is cannonX + 10 + 5,
        // so the starting cannonX of 105 gives lane 120 / 40 = 3.
        pig.lane = (game.cannonX + 15) / 40;
        pig.kind = kind;
        pig.y = y;
        // Clears the other pigs so only this one can be hit or land, though spawnPig may refill
        // empty slots later.
        for (int i = 0; i < game.pigs.length; ++i) {
            game.pigs[i] = null;
        }
        game.pigs[0] = pig;
        return pig;
    }

    @Test
    public void startShowsTitleThenMainMenu() {
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(0, GameCanvas.screenState);
        // Any key on the title leads to the main menu.
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(9, GameCanvas.screenState);
    }

    @Test
    public void menuMovesAndInstructionsReturnToAPaintedMenu() {
        canvas.keyPressed(FIRE);
        assertEquals(0xffffff, row(0));
        canvas.keyPressed(DOWN);
        assertEquals(0xffffff, row(1));
        assertEquals(0x9e9e9e, row(0));
        canvas.keyPressed(UP);
        // From row 1 the first UP reaches 0 and the second wraps to 3, since (0 + 4 - 1) % 4 = 3.
        canvas.keyPressed(UP);
        assertEquals(0xffffff, row(3));
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(10, GameCanvas.screenState);
        // Painting the instructions first means show has instruction images to release when FIRE
        // leaves them.
        canvas.paint(g);
        canvas.keyPressed(FIRE);
        assertEquals(9, GameCanvas.screenState);
        // Row 1 is grey again because show reset the selection to row 0.
        assertEquals(0x9e9e9e, row(1));
    }

    @Test
    public void soundItemFlipsTheMusic() {
        final boolean sound = BofP_N240_320.soundEnabled;
        canvas.keyPressed(FIRE);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(!sound, BofP_N240_320.soundEnabled);
        // The menu stays open on the sound item, so FIRE flips it back and restores the shared
        // static value.
        canvas.keyPressed(FIRE);
        assertEquals(sound, BofP_N240_320.soundEnabled);
    }

    @Test
    public void newGameShowsTheIntroThenAnUnpausedGame() throws InterruptedException {
        // Stale values from an earlier game, which pickMain must reset.
        BofP_N240_320.score = 40;
        BofP_N240_320.gameOver = true;
        final GameThread game = newGame();
        assertFalse(BofP_N240_320.paused);
        assertFalse(BofP_N240_320.gameOver);
        assertEquals(0, BofP_N240_320.score);
        assertEquals(0, BofP_N240_320.level);
        assertEquals(3, GameThread.lives);
        assertTrue(game.isAlive());
    }

    @Test
    public void heldLeftMovesTheCannonEachFrameUntilReleased() throws InterruptedException {
        final GameThread game = newGame();
        // Holding the view's lock keeps the canvas's own thread from painting, so only these two
        // paints move the cannon, 8 px per frame.
        synchronized (canvas.view) {
            final int x = game.cannonX;
            canvas.keyPressed(LEFT);
            canvas.paint(g);
            canvas.paint(g);
            assertEquals(x - 16, game.cannonX);
            canvas.keyReleased(LEFT);
            canvas.paint(g);
            assertEquals(x - 16, game.cannonX);
        }
    }

    @Test
    public void onlyAShotOfThePigsKindBlowsItUp() throws InterruptedException {
        final GameThread game = newGame();
        GameThread.Pig pig;
        synchronized (canvas.view) {
            pig = pigOverCannon(game, 0, 120);
            canvas.keyPressed(Canvas.KEY_NUM2);
            // Refused because the key just fired a shot and set the cooldown.
            assertFalse(game.fire(0));
        }
        // A shot of the wrong kind is removed on contact, so the pig survives and no score is
        // added.
        await(() -> game.shots[0] == null && game.shotCooldown == 0);
        assertFalse(pig.finished);
        assertEquals(0, BofP_N240_320.score);
        canvas.keyPressed(Canvas.KEY_NUM1);
        final GameThread.Pig target = pig;
        await(() -> target.finished);
        assertEquals(10, BofP_N240_320.score);
    }

    @Test
    public void landedPigsCostLivesUntilGameOver() throws InterruptedException {
        final GameThread game = newGame();
        // At level 0 a pig falls 2 per step, so y 268 reaches the field at 270 on the next step.
        pigOverCannon(game, 0, 268);
        await(() -> game.pigHit);
        assertEquals(2, GameThread.lives);
        assertTrue(game.soundPending);
        final GameThread.Pig waiting = pigOverCannon(game, 1, 100);
        Thread.sleep(300);
        // The pig stays put because the game thread is blocked in wait while pigHit is set.
        assertEquals(100, waiting.y);
        // The test relies on painting to clear pigHit and wake the thread.
        while (game.pigHit) {
            canvas.paint(g);
        }
        await(() -> waiting.y > 100 && !game.soundPending);
        GameThread.lives = 1;
        waiting.y = 268;
        await(() -> BofP_N240_320.gameOver);
        while (game.pigHit) {
            canvas.paint(g);
        }
        // With gameOver set, run returns after being woken, so the thread dies.
        await(() -> !game.isAlive());
        canvas.keyPressed(FIRE);
        assertEquals(9, GameCanvas.screenState);
    }

    @Test
    public void meetingTheLevelsNumberLeadsToTheNextLevel() throws InterruptedException {
        final GameThread game = newGame();
        // Level 0 needs 5 + 2 * 0 = 5 hits, so this one more hit ends it.
        game.hits = 4;
        pigOverCannon(game, 2, 200);
        canvas.keyPressed(Canvas.KEY_NUM3);
        await(() -> GameCanvas.screenState == 5);
        assertEquals(1, BofP_N240_320.level);
        await(() -> GameCanvas.screenState == 11);
        // The first step after the intro takes the levelClosing branch, resetting hits and
        // clearing shots.
        await(() -> game.hits == 0);
        for (int i = 0; i < game.shots.length; ++i) {
            assertNull(game.shots[i]);
        }

        BofP_N240_320.level = 8;
        // Far past the 5 + 2 * 8 = 21 needed, yet level 8 never sets levelDone.
        game.hits = 100;
        await(() -> game.shotCooldown == 0);
        final GameThread.Pig pig = pigOverCannon(game, 1, 200);
        canvas.keyPressed(Canvas.KEY_NUM2);
        await(() -> pig.finished);
        assertFalse(game.levelDone);
    }

    @Test
    public void softKeysPauseAndOpenTheInGameMenu() throws InterruptedException {
        final GameThread game = newGame();
        canvas.keyPressed(-7);
        assertTrue(BofP_N240_320.paused);
        final GameThread.Pig pig = pigOverCannon(game, 0, 50);
        Thread.sleep(300);
        // While paused the game thread skips its steps, so the pig does not fall.
        assertEquals(50, pig.y);
        canvas.keyPressed(-7);
        await(() -> pig.y > 50);

        canvas.keyPressed(-6);
        assertEquals(12, GameCanvas.screenState);
        assertTrue(BofP_N240_320.paused);
        canvas.paint(g);
        canvas.keyPressed(FIRE);
        assertEquals(11, GameCanvas.screenState);
        assertTrue(BofP_N240_320.paused);
        // Opens the menu again; DOWN picks "main menu", which ends the game thread.
        canvas.keyPressed(-6);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(9, GameCanvas.screenState);
        await(() -> !game.isAlive());
    }

    @Test
    public void numbersEndAtXAndTextIsCentred() {
        final Image[] digits = new Image[10];
        for (int i = 0; i < 10; ++i) {
            // A new mutable image is all white, so each digit draws as a 6 by 9 white block on the
            // black ground.
            digits[i] = Image.createImage(6, 9);
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        // Drawn right to left: 5 at 94 to 99, a gap at 93, 0 at 87 to 92, a gap at 86, 3 at 80 to
        // 85.
        GameCanvas.drawNumber(g, digits, 100, 0, 1, 305);
        final int[] line = new int[240];
        screen.getRGB(line, 0, 240, 0, 4, 240, 1);
        assertEquals(0, line[79] & 0xffffff);
        assertEquals(0xffffff, line[80] & 0xffffff);
        assertEquals(0, line[86] & 0xffffff);
        assertEquals(0xffffff, line[99] & 0xffffff);
        assertEquals(0, line[100] & 0xffffff);

        // Left edge 120 - 2 * 7 / 2 = 113; "a" shows the strip's 6 px glyph at 113 to 118 and
        // leaves 119 blank, while "b"'s cell at 120 to 126 shows nothing of this one-glyph strip.
        FontUtil.drawString(g, "ab", 120, 20, digits[0]);
        screen.getRGB(line, 0, 240, 0, 24, 240, 1);
        assertEquals(0, line[112] & 0xffffff);
        assertEquals(0xffffff, line[113] & 0xffffff);
        assertEquals(0, line[119] & 0xffffff);
        assertEquals(0, line[127] & 0xffffff);
        assertEquals(240, g.getClipWidth());
        assertEquals(320, g.getClipHeight());
    }

    @Test
    public void cannonShotsAndPlayerStayInBounds() {
        // Not started, so step is called directly on the test's thread.
        final GameThread game = new GameThread();
        game.moveCannon(-1000);
        assertEquals(0, game.cannonX);
        game.moveCannon(1000);
        assertEquals(210, game.cannonX);

        assertTrue(game.fire(2));
        // Refused by the 7-step cooldown set by the first shot.
        assertFalse(game.fire(2));
        for (int i = 0; i < game.shots.length; ++i) {
            game.shotCooldown = 0;
            game.fire(0);
        }
        game.shotCooldown = 0;
        // All four shot slots are full, so even with no cooldown the shot is refused.
        assertFalse(game.fire(0));
        game.shots[0] = null;
        BofP_N240_320.gameOver = true;
        assertFalse(game.fire(0));
        BofP_N240_320.gameOver = false;

        // The shot at y 5 rises 6 to -1 in the step and is dropped for leaving the top of the
        // screen.
        game.shots[0] = game.shots[1];
        game.shots[0].y = 5;
        game.step();
        assertNull(game.shots[0]);

        assertNull(GameCanvas.loadPlayer("/sound/none.mid"));
        final Player music = GameCanvas.loadPlayer("/sound/bg.mid");
        assertNotNull(music);
        assertEquals(Player.PREFETCHED, music.getState());
        // Closing frees the prefetched player's resources.
        music.close();
    }
}
