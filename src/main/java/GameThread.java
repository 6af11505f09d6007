import java.util.Random;

/**
 * The game's rules, stepped on a thread of its own: pigs fall in six lanes, the cannon's shots
 * rise, a shot of a pig's kind blows it up, and a pig that reaches the field costs a life.
 */
public final class GameThread extends Thread {

    /** A falling pig. lane is 0..5, y its bottom edge, kind 0..2. */
    static final class Pig {
        int lane;
        int y;
        int kind;
        boolean finished;
        int hitFrames;
    }

    /** A rising shot. x is its left edge, y its bottom edge, kind 0..2. */
    static final class Shot {
        int x;
        int y;
        int kind;
    }

    private static final int STEP_MS = 60;
    // the top of the field, where a falling pig lands
    private static final int FIELD_Y = 270;
    // the muzzle's top, where a shot leaves the cannon
    private static final int MUZZLE_Y = 272;
    private static final int PIG_HEIGHT = 30;
    private static final int CANNON_WIDTH = 30;
    private static final int SHOT_WIDTH = 10;
    private static final int SHOT_SPEED = 6;
    private static final int LAST_LEVEL = 8;

    static int lives;
    volatile boolean pigHit;
    volatile boolean levelDone;
    volatile boolean soundPending;
    int cannonX = (240 - CANNON_WIDTH) / 2;
    int shotCooldown;
    final Pig[] pigs = new Pig[6];
    final Shot[] shots = new Shot[4];
    // pigs shot in this level
    int hits;
    private int spawnTimer;
    private boolean levelClosing;
    private volatile boolean ended;
    private final Random random = new Random();

    public GameThread() {
        lives = 3;
    }

    public void run() {
        while (!ended) {
            try {
                Thread.sleep(STEP_MS);
                if (GameCanvas.screenState == 11 && !BofP_N240_320.paused && !levelDone) {
                    step();
                }
                if (pigHit) {
                    synchronized (this) {
                        while (pigHit && !ended) {
                            wait();
                        }
                    }
                    if (BofP_N240_320.gameOver) {
                        return;
                    }
                    soundPending = false;
                }
            } catch (final InterruptedException e) {
                return;
            }
        }
    }

    /** One step of the rules. */
    void step() {
        if (levelClosing) {
            // The next level starts clean.
            levelClosing = false;
            hits = 0;
            for (int i = 0; i < pigs.length; ++i) {
                pigs[i] = null;
            }
            for (int i = 0; i < shots.length; ++i) {
                shots[i] = null;
            }
        }
        if (shotCooldown > 0) {
            --shotCooldown;
        }
        moveShots();
        if (levelDone) {
            return;
        }
        // Pigs come faster each level.
        final int speed = 2 + BofP_N240_320.level;
        for (int i = 0; i < pigs.length; ++i) {
            final Pig pig = pigs[i];
            if (pig != null && !pig.finished) {
                pig.y += speed;
                if (pig.y >= FIELD_Y) {
                    pigs[i] = null;
                    if (--lives == 0) {
                        BofP_N240_320.gameOver = true;
                    }
                    soundPending = true;
                    pigHit = true;
                    return;
                }
            }
        }
        if (--spawnTimer <= 0) {
            spawnPig();
        }
    }

    private void spawnPig() {
        for (int i = 0; i < pigs.length; ++i) {
            if (pigs[i] == null) {
                final Pig pig = new Pig();
                pig.lane = random.nextInt(6);
                pig.kind = random.nextInt(3);
                pigs[i] = pig;
                spawnTimer = 40 - 3 * BofP_N240_320.level;
                return;
            }
        }
    }

    private void moveShots() {
        for (int i = 0; i < shots.length; ++i) {
            final Shot shot = shots[i];
            if (shot == null) {
                continue;
            }
            shot.y -= SHOT_SPEED;
            // the lane under the shot's centre
            final int lane = (shot.x + SHOT_WIDTH / 2) / 40;
            for (int j = 0; j < pigs.length && shots[i] != null; ++j) {
                final Pig pig = pigs[j];
                if (pig != null && !pig.finished && pig.lane == lane && shot.y <= pig.y && shot.y > pig.y - PIG_HEIGHT) {
                    shots[i] = null;
                    if (pig.kind == shot.kind) {
                        pig.finished = true;
                        pig.hitFrames = 5;
                        BofP_N240_320.score += 10;
                        // The last level never ends.
                        if (++hits >= 5 + 2 * BofP_N240_320.level && BofP_N240_320.level < LAST_LEVEL) {
                            levelDone = true;
                            levelClosing = true;
                        }
                    }
                }
            }
            if (shots[i] != null && shot.y < 0) {
                shots[i] = null;
            }
        }
    }

    /** Fires a shot of the given kind from the cannon's muzzle; false when refused. */
    boolean fire(final int kind) {
        if (shotCooldown > 0 || BofP_N240_320.gameOver) {
            return false;
        }
        for (int i = 0; i < shots.length; ++i) {
            if (shots[i] == null) {
                final Shot shot = new Shot();
                shot.x = cannonX + (CANNON_WIDTH - SHOT_WIDTH) / 2;
                shot.y = MUZZLE_Y;
                shot.kind = kind;
                shots[i] = shot;
                shotCooldown = 7;
                return true;
            }
        }
        return false;
    }

    /** Moves the cannon by dx, kept on the screen. */
    void moveCannon(final int dx) {
        cannonX = Math.max(0, Math.min(240 - CANNON_WIDTH, cannonX + dx));
    }

    /** Resumes the game at the end of the lost-life banners. */
    synchronized void wakeUp() {
        notify();
    }

    /** Ends the thread, for a game that is left. */
    synchronized void end() {
        ended = true;
        notify();
    }
}
