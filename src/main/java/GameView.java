/*
 * Draws the screens of a 240x320 game (menu, level intro, instructions and the running game) and
 * turns key presses into cannon moves and shots on a GameThread. Each paint method loads its
 * screen's images on first use and sets a loaded flag, and the matching unload method nulls them
 * and clears the flag, so the next paint reloads them. keyPressed only records intent in
 * pendingKey and shooting, which paintGame applies once per frame through updateDirection before
 * drawing the playfield, the life-lost and help banners, the level-end wipe and finally the pause
 * banner. The frame counter drives the animation of every screen: loadLevelImages sets it to 30,
 * loadInstructionImages to 100, and the game wraps it to 264 when it reaches 0. Global state such
 * as score, level, pause and game over lives in static fields of BofP_N240_320 and GameCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameView {

    public boolean enabled = true;

    public Image joystickImage;
    public Image menuBackground;
    public Image arrowRightImage;
    public Image arrowLeftImage;
    public Image nsTextImage;
    public Image whiteTextImage;
    public Image whiteMenu;
    public Image nsMenuImage;

    //game
    private Image gameOverImage;
    private Image tree;
    private Image cloud;
    private Image levelImage;
    private Image scoreImage;
    private Image colBarImage;
    private Image panelImage;
    private Image gameBackground;
    private Image shadow;
    private Image cryImage;
    private Image helpImage;
    private Image lostLifeImage;
    private Image pigShadow;//SHADOW UNDER PIG
    private Image fieldImage;
    private Image lifeImage;
    private Image pigImage;
    /**
     * Set on every drawPlayfield call from moveState: the idle image or a walking frame.
     */
    private Image currentPig;//CURRENT PIG  
    private Image[] pigLeftFrames;
    private Image[] numberImages;
    private Image[] fireImages;
    private Image[] pigRightFrames;
    private Image[] stepFrames;
    private Image[] boomFrames;
    private Image[] bulletFrames;
    /**
     * Indexed [kind][step]. Entry 3 of each row is the same image as entry 1.
     */
    private Image[][] dropFrames;//animation  of dropping pigs 
    private Image[] levelImages;
    private Image waveImage;
    private Image background;
    private Image bushLeftImage;
    private Image bushRightImage;
    private Image levelBannerImage;
    private Image arrowLeftIcon;
    private Image arrowRightIcon;
    private Image numberImage;
    private Image selectImage;
    private Image instructionsImage;
    /**
     * 0 idle, 1 walking left, 2 walking right. Written only by updateDirection and read by
     * drawPlayfield to pick the sprite.
     */
    private int moveState;
    /**
     * X position of the scrolling banner in phases 1 and 2. It drops 4 px per frame.
     */
    private int scrollX;
    /**
     * Horizontal offset that centres the row of cry icons inside the help banner.
     */
    private int scrollOffset;
    public static FontUtil fontUtil;
    /**
     * Counts down by one per unpaused game frame and is reused as the animation clock by the level
     * intro and instructions screens.
     */
    private int frame;
    private Image[] waveImages;
    private boolean menuLoaded;
    private boolean gameLoaded;
    private boolean backgroundLoaded;
    boolean instructionsLoaded;
    /**
     * Last direction key: Canvas.LEFT, Canvas.RIGHT, or 0 after clearKey.
     */
    private int pendingKey;
    /**
     * True while the three-frame muzzle flash plays. Direction and fire keys are ignored while it
     * is set.
     */
    private boolean shooting;
    /**
     * Level-end wipe countdown: 0 idle, set to 10 when levelDone is first seen, then counted down
     * to 1, which triggers the level change.
     */
    private int flashStep;
    /**
     * Muzzle flash index. It is set to 3 but decremented before drawing, so fireImages is read at
     * 2, 1 and 0 only.
     */
    private int fireTimer;
    private int phase;//0=game running  1=life lost  2=help banner
    GameThread game;
    /**
     * Background music player, created in loadGameImages and closed in unloadGameImages.
     */
    private Player music;

    public GameView() {
        // The FontUtil is static, so constructing another GameView replaces the instance every
        // view shares.
        fontUtil = new FontUtil(240, 320);
        game = new GameThread();
    }

    /**
     * Game keys are ignored while a shot plays, while a hit is being handled (pigHit) and while
     * paused. The soft keys -6 and -7 below are checked in every case.
     */
    public final void keyPressed(final int key) {
        if (!shooting && !game.pigHit) {
            if (!BofP_N240_320.paused) {
                switch (key) {

                    case Canvas.LEFT:
                        // The key stays recorded until clearKey runs, so updateDirection moves the
                        // cannon on every game frame until then.
                        pendingKey = Canvas.LEFT;
                        break;
                    case Canvas.RIGHT:
                        pendingKey = Canvas.RIGHT;
                        break;
                    // Keys 1, 2 and 3 fire shots of kinds 0, 1 and 2 from the cannon. The shot
                    // animation starts only if the game accepts the shot.
                    case Canvas.KEY_NUM1:
                        if (game.fire(0)) {
                            shooting = true;
                            fireTimer = 3;
                        }
                        break;
                    case Canvas.KEY_NUM2:
                        if (game.fire(1)) {
                            shooting = true;
                            fireTimer = 3;
                        }
                        break;
                    case Canvas.KEY_NUM3:
                        if (game.fire(2)) {
                            shooting = true;
                            fireTimer = 3;
                        }
                        break;

                    case Canvas.FIRE:
                        // FIRE does nothing during play and only leaves the game-over screen.
                        if (BofP_N240_320.gameOver) {
                            // Frees the game images so a later paintGame reloads them.
                            GameCanvas.screenState = 9;
                            unloadGameImages();
                        }
                        break;
                }
            }
        }
        // soft key: leave the game screen
        if (key == -6) {
            // Switches the canvas to screen state 12.
            GameCanvas.screenState = 12;
            // Pauses, so the game stays paused when this screen is shown again.
            BofP_N240_320.paused = true;
            unloadGameImages();
            return;
        }
        // PAUSE 
        if (key == -7) {
            // Toggles the pause, so the same key pauses and resumes.
            BofP_N240_320.paused = !BofP_N240_320.paused;
        }
    }

    public final void clearKey() {
        // With pendingKey at 0, the next updateDirection sets moveState to idle.
        pendingKey = 0;
    }

    /**
     * Draws the background layers, which are positioned from frame. Because frame counts down from
     * 264, the tree slides left (x = frame) and the cloud moves right and up. At frame 264 the
     * cloud is at (89, 528), below the screen, and at frame 100 it is at (171, 200).
     */
    private void drawScenery(final Graphics g) {

        g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloud, 221 - (frame >> 1), frame << 1, Graphics.TOP | Graphics.LEFT);

        g.drawImage(tree, frame, 99, Graphics.TOP | Graphics.LEFT);

        // m = frame % 24 picks the wave pose. For m in 0..12 the y values are m/2 - 18 and 2m - 36
        // (both -12 at m = 12). For m in 13..23 they are m/2 - 30 and 12 - 2m (-24 and -14 at m =
        // 13).
        if ((frame % 24) < 13) {

            g.drawImage(waveImages[0], 0, ((frame % 24) >> 1) - 18, Graphics.TOP | Graphics.LEFT);
            g.drawImage(waveImages[1], 0, ((frame % 24) << 1) - 36, Graphics.TOP | Graphics.LEFT);
        } else {

            g.drawImage(waveImages[0], 0, ((frame % 24) >> 1) - 30, Graphics.TOP | Graphics.LEFT);
            g.drawImage(waveImages[1], 0, 12 - ((frame % 24) << 1), Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(fieldImage, 120, 270, Graphics.HCENTER | Graphics.TOP);

        // Life icons are right-aligned from x = 240 leftward. With 3 lives and 16 px icons, their
        // right edges fall at 240, 224 and 208.
        for (int i = 0; i < GameThread.lives; ++i) {
            g.drawImage(lifeImage, 240 - i * lifeImage.getWidth(), 320, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Draws falling sprites, shots, the cannon, the muzzle flash and the HUD. It also advances
     * explosions and clears finished sprites from game.pigs, so this method changes game state as
     * well as drawing.
     */
    private void drawPlayfield(final Graphics g) {

        for (int i = 0; i < game.pigs.length; ++i) {
            if (game.pigs[i] != null) {

                // The shadow sits 5 px below the sprite's bottom edge at the lane centre.
                g.drawImage(shadow, 20 + game.pigs[i].lane * 40, game.pigs[i].y + 5, Graphics.BOTTOM | Graphics.HCENTER);
                if (!game.pigs[i].finished) {

                    // The fourth drop frame is an alias of frame 1, so frame & 3 plays the
                    // sequence 0,1,2,1 as a ping-pong. kind must stay within 0..2.
                    g.drawImage(dropFrames[game.pigs[i].kind][frame & 3], 20 + game.pigs[i].lane * 40, game.pigs[i].y, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    // hitFrames counts down through the explosion, so it must stay within the 6
                    // boomFrames. The slot is cleared on the frame after index 0 is shown.
                    g.drawImage(boomFrames[game.pigs[i].hitFrames], 20 + game.pigs[i].lane * 40, game.pigs[i].y, Graphics.BOTTOM | Graphics.HCENTER);
                    if (game.pigs[i].hitFrames != 0) {
                        --game.pigs[i].hitFrames;
                    } else {
                        game.pigs[i] = null;
                    }
                }
            }
        }

        //selecting  animation type
        switch (moveState) {
            case 0:
                currentPig = pigImage;
                break;
            case 1:
                // With frame counting down, frame & 3 runs 3, 2, 1, 0, which shows frames 2, 1, 0,
                // 1: a ping-pong walk cycle.
                switch (frame & 3) {
                    case 0:
                    case 2:
                        currentPig = pigLeftFrames[1];
                        break;
                    case 1:
                        currentPig = pigLeftFrames[0];
                        break;
                    case 3:
                        currentPig = pigLeftFrames[2];
                        break;
                }
                break;
            case 2:
                switch (frame & 3) {
                    case 0:
                    case 2:
                        currentPig = pigRightFrames[1];
                        break;
                    case 1:
                        currentPig = pigRightFrames[0];
                        break;
                    case 3:
                        currentPig = pigRightFrames[2];
                        break;
                }
                break;
        }

        for (int i = 0; i < game.shots.length; ++i) {
            if (game.shots[i] != null) {
                // A shot is placed by its left x in pixels, unlike pigs, whose lanes are centred at
                // 20 + lane * 40 (lane 0 at 20, lane 5 at 220).
                g.drawImage(bulletFrames[game.shots[i].kind], game.shots[i].x, game.shots[i].y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        // Centres the shadow under the cannon sprite. For a 30 px sprite and a 20 px shadow the
        // offset is (30 - 20) >> 1 = 5.
        g.drawImage(pigShadow, game.cannonX + ((currentPig.getWidth() - pigShadow.getWidth()) >> 1), 286, Graphics.BOTTOM | Graphics.LEFT);

        g.drawImage(currentPig, game.cannonX, 281, Graphics.BOTTOM | Graphics.LEFT);

        if (moveState == 0) {
            // While idle, the two step frames alternate on every frame.
            g.drawImage(stepFrames[frame & 1], game.cannonX + 10, 251, Graphics.TOP | Graphics.LEFT);
        }

        if (shooting) {
            g.drawImage(fireImages[fireTimer], game.cannonX + 9, 272, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        // Cooldown bar: the outline's interior spans x 9..64 (56 px), and each cooldown unit fills
        // 8 px, so a cooldown of 7 fills it exactly.
        g.drawRect(8, 4, 57, 5);
        g.setColor(0xff0000);
        g.fillRect(9, 5, 8 * game.shotCooldown, 4);

        g.drawImage(colBarImage, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(scoreImage, 163, 2, Graphics.TOP | Graphics.LEFT);
        // The x position leaves room after the score label for five digits, each as wide as
        // numberImages[9] plus a one-pixel gap.
        GameCanvas.drawNumber(g, numberImages, 170 + scoreImage.getWidth() + 5 * (numberImages[9].getWidth() + 1), 2, 1, BofP_N240_320.score);
        // level is zero-based here: level 0 shows digit image 1. level must be 8 or less to stay
        // within numberImages.
        g.drawImage(numberImages[BofP_N240_320.level + 1], 93 + levelImage.getWidth(), 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(levelImage, 85, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints one game frame. The order matters: music, then the level-end check, then the frame
     * wrap, scenery and current phase, then the countdowns, the wipe, game over and the pause
     * banner on top.
     */
    public final void paintGame(final Graphics g) {
        if (!gameLoaded) {
            loadGameImages();
        }

        //sound stop-start
        if (BofP_N240_320.soundEnabled) {

            // Music plays only when sound is on and the game has no pending sound. Otherwise it is
            // stopped on every frame.
            if (!game.soundPending) {

                // Only a PREFETCHED player is started, so a player already running is not
                // restarted on every frame.
                if (music != null && music.getState() == Player.PREFETCHED) {

                    try {
                        music.start();
                    } catch (final javax.microedition.media.MediaException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //stop music
                try {
                    music.stop();
                } catch (final javax.microedition.media.MediaException e) {
                    e.printStackTrace();
                }
            }
        }

        if (game.levelDone) {
            if (flashStep == 0) {
                // First frame after the level ends: starts the wipe at 10.
                flashStep = 10;
            } else if (flashStep == 1) {
                // When the wipe reaches 1, this frame draws nothing. It advances the level and
                // hands over to screen state 5 with a 38-tick transition timer.
                flashStep = 0;
                game.levelDone = false;
                ++BofP_N240_320.level;
                GameCanvas.screenState = 5;
                GameCanvas.transitionTimer = 38;
                unloadGameImages();
                return;
            }

        }

        if (frame == 0) {
            // When frame reaches 0 it restarts at 264, so the scenery motion loops.
            frame = 264;
        }
        drawScenery(g);

        switch (phase) {
            case 0:
                // Key input is applied only in phase 0, so the cannon stays still while a banner
                // scrolls.
                updateDirection();
                // count down the shot animation
                if (shooting) {
                    if (fireTimer != 0) {
                        --fireTimer;
                    } else {
                        shooting = false;
                    }
                }

                drawPlayfield(g);
                if (game.pigHit) {
                    phase = 1;
                    // The lost-life banner is right-anchored at the left end of the remaining life
                    // icons, e.g. 240 - 2 * 16 = 208 with 2 lives and 16 px icons.
                    scrollX = 240 - GameThread.lives * lifeImage.getWidth();
                }
                break;

            case 1:
                // The playfield is not drawn while the banner scrolls, only the scenery and the
                // banner.
                scrollX -= 4;
                g.drawImage(lostLifeImage, scrollX, 320, Graphics.RIGHT | Graphics.BOTTOM);
                if (scrollX < 0) {
                    // At game over the help banner is skipped and the phase returns to 0 directly.
                    if (!BofP_N240_320.gameOver) {
                        phase = 2;
                    } else {
                        phase = 0;
                        game.pigHit = false;
                        game.wakeUp();
                    }
                    scrollX = 176;
                    // For example, a 120 px help banner with 3 lives of 20 px cry icons gives (120
                    // - 60) >> 1 = 30.
                    scrollOffset = (helpImage.getWidth() - cryImage.getWidth() * GameThread.lives) >> 1;
                }
                break;
            case 2:
                scrollX -= 4;
                g.drawImage(helpImage, scrollX, 160, Graphics.TOP | Graphics.LEFT);

                for (int i = 0; i < GameThread.lives; ++i) {
                    g.drawImage(cryImage, scrollOffset + scrollX + i * cryImage.getWidth(), 160, Graphics.BOTTOM | Graphics.LEFT);
                }

                // The banner has fully left the screen. Clearing pigHit lets keyPressed accept
                // game keys again.
                if (scrollX < -helpImage.getWidth()) {
                    phase = 0;
                    game.pigHit = false;
                    game.wakeUp();
                }
                break;
        }

        // While paused, frame and the transition countdown freeze and drawPause shows the banner.
        if (!BofP_N240_320.paused) {
            --frame;
            // The wipe countdown stops at 1, and only the branch at the top of the next frame
            // takes it further.
            if (game.levelDone && flashStep > 1) {
                --flashStep;
            }
        }

        if (game.levelDone) {
            g.setColor(0x000000);
            // Black bars close in from both sides. At flashStep 10 they are 0 px wide, at 5 they
            // are 60 px, and at 1 they are 108 px each.
            g.fillRect(0, 0, ((10 - flashStep) * 120) / 10, 320);
            g.fillRect(240 - ((10 - flashStep) * 120) / 10, 0, ((10 - flashStep) * 120) / 10, 320);
        }

        if (BofP_N240_320.gameOver) {
            g.drawImage(gameOverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        drawPause(g);
    }

    /**
     * While a shot plays, the cannon holds the idle pose and does not move. Each frame with a
     * direction key moves it 8 px.
     */
    private void updateDirection() {
        if (shooting) {
            moveState = 0;
        } else {
            if (pendingKey == Canvas.LEFT) {
                moveState = 1;
                game.moveCannon(-8);
            } else if (pendingKey == Canvas.RIGHT) {
                moveState = 2;
                game.moveCannon(8);
            } else if (pendingKey == 0) {
                moveState = 0;
            }
        }
    }

    /**
     * Draws the items centred at x 120, 30 px apart from y 35. The selected item is drawn in
     * whiteMenu, with arrows placed about 3.5 px per character from the centre. An 8-character
     * item puts the right arrow at x 151 and the left arrow's right edge at x 89.
     */
    public final void drawMenu(final Graphics g, final String[] strings, final int selection) {
        for (int i = 0; i < strings.length; i++) {
            if (i == selection) {
                FontUtil.drawString(g, strings[i], 120, 35 + i * 30, whiteMenu);
                g.drawImage(arrowRightImage, 120 + strings[i].length() * 3 + (strings[i].length() >> 1) + 3, (35 + i * 30) - 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(arrowLeftImage, 120 - strings[i].length() * 3 - (strings[i].length() >> 1) - 3, (35 + i * 30) - 2, Graphics.RIGHT | Graphics.TOP);
            } else {
                FontUtil.drawString(g, strings[i], 120, 35 + i * 30, nsMenuImage);
            }
        }
    }

    private void loadLevelImages() {
        // Level digit images 1.png to 9.png are stored at indexes 0 to 8, so the index equals
        // BofP_N240_320.level.
        levelImages = new Image[9];
        try {
            background = Image.createImage("/graphics/bg.png");
            bushLeftImage = Image.createImage("/graphics/b1.png");
            bushRightImage = Image.createImage("/graphics/b2.png");
            levelBannerImage = Image.createImage("/graphics/level_b.png");
            waveImage = Image.createImage("/graphics/wave.png");
            for (int i = 0; i < 9; ++i) {
                levelImages[i] = Image.createImage("/graphics/" + (i + 1) + ".png");
            }
        } catch (final java.io.IOException e) {
            e.printStackTrace();
        }
        // Starts the intro animation clock that paintLevelIntro counts down.
        frame = 30;
        backgroundLoaded = true;
    }

    /**
     * Drops the level intro images and clears the flag, so the next paintLevelIntro reloads them.
     */
    public final void releaseLevelImages() {
        levelImages = null;
        waveImage = null;
        levelBannerImage = null;
        bushRightImage = null;
        bushLeftImage = null;
        background = null;
        backgroundLoaded = false;
    }

    /**
     * Allocates the frame arrays before loading, so their sizes fix the index ranges the drawing
     * code relies on: 3 shot kinds, 6 explosion frames and 10 digits.
     */
    private void loadGameImages() {
        waveImages = new Image[2];
        pigLeftFrames = new Image[3];
        pigRightFrames = new Image[3];
        stepFrames = new Image[2];
        bulletFrames = new Image[3];
        boomFrames = new Image[6];
        fireImages = new Image[3];
        dropFrames = new Image[3][4];
        numberImages = new Image[10];
        try {

            cloud = Image.createImage("/graphics/c.png");
            tree = Image.createImage("/graphics/t.png");
            shadow = Image.createImage("/graphics/dsh.png");
            cryImage = Image.createImage("/graphics/cry.png");
            helpImage = Image.createImage("/graphics/HELP.png");
            lostLifeImage = Image.createImage("/graphics/lostLife.png");
            pigShadow = Image.createImage("/graphics/psh.png");
            pigImage = Image.createImage("/graphics/pig.png");
            fieldImage = Image.createImage("/graphics/field.png");
            lifeImage = Image.createImage("/graphics/life.png");
            gameBackground = Image.createImage("/graphics/gamebg.png");
            panelImage = Image.createImage("/graphics/panel.png");
            colBarImage = Image.createImage("/graphics/col.png");
            levelImage = Image.createImage("/graphics/level.png");
            scoreImage = Image.createImage("/graphics/score.png");
            gameOverImage = Image.createImage("/graphics/GAME_OVER.png");
            whiteMenu = Image.createImage("/text/whiteMenu.png");

            for (int i = 0; i < 2; ++i) {
                waveImages[i] = Image.createImage("/graphics/wave" + i + ".png");
                stepFrames[i] = Image.createImage("/graphics/s" + i + ".png");
            }
            for (int i = 0; i < 3; ++i) {
                fireImages[i] = Image.createImage("/graphics/fire" + i + ".png");
                bulletFrames[i] = Image.createImage("/graphics/b_t" + i + ".png");
                pigLeftFrames[i] = Image.createImage("/graphics/goL" + i + ".png");
                pigRightFrames[i] = Image.createImage("/graphics/goR" + i + ".png");
                dropFrames[0][i] = Image.createImage("/graphics/d_t0_" + i + ".png");
                dropFrames[1][i] = Image.createImage("/graphics/d_t1_" + i + ".png");
                dropFrames[2][i] = Image.createImage("/graphics/d_t2_" + i + ".png");
            }
            // Alias frame 1 as frame 3 so that frame & 3 in drawPlayfield plays a ping-pong drop
            // animation.
            dropFrames[0][3] = dropFrames[0][1];
            dropFrames[1][3] = dropFrames[1][1];
            dropFrames[2][3] = dropFrames[2][1];
            for (int i = 0; i < 6; ++i) {
                boomFrames[i] = Image.createImage("/graphics/boom" + i + ".png");
            }
            for (int i = 0; i < 10; ++i) {
                numberImages[i] = Image.createImage("/graphics/nos/" + i + ".png");
            }
        } catch (final java.io.IOException e) {
            e.printStackTrace();
        }
        // The music player is created here and started later by paintGame once it is PREFETCHED.
        music = GameCanvas.loadPlayer("/sound/bg.mid");
        gameLoaded = true;
    }

    /**
     * Frees the game images, closes the music player and clears gameLoaded, so the next paintGame
     * reloads everything.
     */
    private void unloadGameImages() {
        numberImages = null;
        fireImages = null;
        boomFrames = null;
        bulletFrames = null;
        stepFrames = null;
        pigRightFrames = null;
        pigLeftFrames = null;
        waveImages = null;
        dropFrames = null;
        scoreImage = null;
        levelImage = null;
        colBarImage = null;
        panelImage = null;
        gameBackground = null;
        lifeImage = null;
        fieldImage = null;
        pigImage = null;
        pigShadow = null;
        lostLifeImage = null;
        helpImage = null;
        cryImage = null;
        shadow = null;
        gameOverImage = null;
        whiteMenu = null;
        if (music != null) {
            music.close();
            music = null;
        }
        gameLoaded = false;
    }

    private void loadMenuImages() {
        try {
            nsTextImage = Image.createImage("/text/nstext.png");
            whiteTextImage = Image.createImage("/text/whitetext.png");
            arrowRightImage = Image.createImage("/graphics/arrr.png");
            arrowLeftImage = Image.createImage("/graphics/arrl.png");
            // whiteMenu is also loaded by loadGameImages and nulled by unloadGameImages.
            whiteMenu = Image.createImage("/text/whiteMenu.png");
            nsMenuImage = Image.createImage("/text/nsMenu.png");
            menuBackground = Image.createImage("/graphics/menubg.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
        } catch (final java.io.IOException e) {
            e.printStackTrace();
        }
        menuLoaded = true;
    }

    /**
     * menuBackground, nsTextImage and whiteTextImage are not released here.
     */
    public final void unloadMenuImages() {
        joystickImage = null;
        nsMenuImage = null;
        whiteMenu = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        menuLoaded = false;
    }

    public final void paintMenu(final Graphics g) {
        if (!menuLoaded) {
            loadMenuImages();
        }
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintLevelIntro(final Graphics g) {
        if (!backgroundLoaded) {
            loadLevelImages();
        }

        // tick changes once every 4 frames. Its low bits make the bushes and the wave bob by a
        // pixel or two.
        final int tick = frame >> 2;
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bushRightImage, 70, 142 + (tick & 3), Graphics.TOP | Graphics.LEFT);
        g.drawImage(bushLeftImage, 30, 148 - (tick & 2), Graphics.TOP | Graphics.LEFT);
        g.drawImage(bushLeftImage, 140, 143 + (tick & 2), Graphics.TOP | Graphics.LEFT);
        g.drawImage(waveImage, 120, 191 + (tick & 1), Graphics.HCENTER | Graphics.TOP);
        // Centres the banner together with a digit as wide as levelImages[8]. With a 100 px banner
        // and a 20 px digit, the banner starts at x 60 and the digit at x 160.
        g.drawImage(levelBannerImage, (240 - levelBannerImage.getWidth() - levelImages[8].getWidth()) >> 1, 110, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(levelImages[BofP_N240_320.level], ((240 - levelBannerImage.getWidth() - levelImages[8].getWidth()) >> 1) + levelBannerImage.getWidth(), 110, Graphics.BOTTOM | Graphics.LEFT);
        // Counts frame from 30 down to 0, then restarts at 30, so the bobbing loops.
        if (frame != 0) {
            --frame;
            return;
        }
        frame = 30;
    }

    /**
     * Static because it reads only the global pause flag.
     */
    private static void drawPause(final Graphics g) {

        // The banner is drawn over whatever the screen has already painted.
        if (BofP_N240_320.paused) {
            g.setColor(0x000000);
            g.fillRect(5, 140, 230, 20);
            g.setColor(0xffffff);
            g.drawString("- PAUSE -",
                    120, 142, Graphics.HCENTER | Graphics.TOP);


        }


    }

    private void loadInstructionImages() {
        pigLeftFrames = new Image[3];
        pigRightFrames = new Image[3];
        boomFrames = new Image[6];
        dropFrames = new Image[3][4];
        bulletFrames = new Image[3];

        try {
            joystickImage = Image.createImage("/graphics/joystick.png");
            // nsMenuImage is reused here with the blackMenu image, replacing the one
            // loadMenuImages loads.
            nsMenuImage = Image.createImage("/text/blackMenu.png");
            arrowLeftIcon = Image.createImage("/graphics/arrow_L.png");
            arrowRightIcon = Image.createImage("/graphics/arrow_R.png");
            numberImage = Image.createImage("/graphics/number.png");

            selectImage = Image.createImage("/graphics/select.png");
            instructionsImage = Image.createImage("/graphics/inst.png");
            gameBackground = Image.createImage("/graphics/gamebg.png");

            for (int i = 0; i < 3; ++i) {
                bulletFrames[i] = Image.createImage("/graphics/b_t" + i + ".png");
                pigLeftFrames[i] = Image.createImage("/graphics/goL" + i + ".png");
                pigRightFrames[i] = Image.createImage("/graphics/goR" + i + ".png");
                dropFrames[0][i] = Image.createImage("/graphics/d_t0_" + i + ".png");
                dropFrames[1][i] = Image.createImage("/graphics/d_t1_" + i + ".png");
                dropFrames[2][i] = Image.createImage("/graphics/d_t2_" + i + ".png");
            }
            dropFrames[0][3] = dropFrames[0][1];
            dropFrames[1][3] = dropFrames[1][1];
            dropFrames[2][3] = dropFrames[2][1];
            for (int i = 0; i < 6; ++i) {
                boomFrames[i] = Image.createImage("/graphics/boom" + i + ".png");
            }
        } catch (final java.io.IOException e) {
            e.printStackTrace();
        }
        // Starts the instructions demo timeline at 100. paintInstructions counts it down to 25 and
        // then restarts it.
        frame = 100;
        instructionsLoaded = true;
    }

    public final void paintTitle(final Graphics g) {
        paintMenu(g);
    }

    public final void unloadInstructionImages() {
        gameBackground = null;
        instructionsImage = null;
        selectImage = null;
        numberImage = null;
        arrowRightIcon = null;
        joystickImage = null;
        nsMenuImage = null;
        arrowLeftIcon = null;
        pigRightFrames = null;
        pigLeftFrames = null;
        bulletFrames = null;
        dropFrames = null;
        instructionsLoaded = false;
    }

    /**
     * Plays a looping demo driven by frame, which runs from 100 down to 25. Three sprites at x 95,
     * 120 and 145 are each shot in turn, in windows spaced 20 frames apart. Each sprite shows
     * until its window ends, blinks its selector, has a shot rise toward it, then explodes.
     */
    public final void paintInstructions(final Graphics g) {
        if (!instructionsLoaded) {
            loadInstructionImages();
        }
        g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(numberImage, 120, 140, Graphics.HCENTER | Graphics.TOP);

        g.drawImage(instructionsImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
        if (frame > 80) {

            // frame % 3 cycles the drop frames 0..2, so the aliased frame 3 is never used here.
            g.drawImage(dropFrames[0][frame % 3], 95, 100, Graphics.BOTTOM | Graphics.HCENTER);
            // The selector blinks: (frame & 2) == 0 holds for two frames out of every four.
            if ((frame < 90) && ((frame & 2) == 0)) {
                g.drawImage(selectImage, 80, 136, Graphics.TOP | Graphics.LEFT);
            }
        }

        if ((frame < 90) && (frame > 80)) {
            // The shot rises 3 px per frame: y 126 at frame 89 down to y 102 at frame 81.
            g.drawImage(bulletFrames[0], 95, 126 - (89 - frame) * 3, Graphics.HCENTER | Graphics.TOP);

        }
        if ((frame < 80) && (frame > 73)) {

            // Frames 79 down to 74 show explosion frames 5 down to 0. Frame 80 shows nothing for
            // this sprite.
            g.drawImage(boomFrames[frame - 74], 95, 100, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (frame > 60) {

            g.drawImage(dropFrames[1][frame % 3], 120, 100, Graphics.BOTTOM | Graphics.HCENTER);
            if ((frame < 70) && ((frame & 2) == 0)) {
                g.drawImage(selectImage, 106, 136, Graphics.TOP | Graphics.LEFT);
            }
        }

        if ((frame < 70) && (frame > 60)) {
            g.drawImage(bulletFrames[1], 120, 126 - (69 - frame) * 3, Graphics.HCENTER | Graphics.TOP);

        }
        if ((frame < 60) && (frame > 53)) {

            g.drawImage(boomFrames[frame - 54], 120, 100, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (frame > 40) {

            g.drawImage(dropFrames[2][frame % 3], 145, 100, Graphics.BOTTOM | Graphics.HCENTER);
            if ((frame < 50) && ((frame & 2) == 0)) {
                g.drawImage(selectImage, 131, 136, Graphics.TOP | Graphics.LEFT);
            }
        }

        if ((frame < 50) && (frame > 40)) {
            g.drawImage(bulletFrames[2], 145, 126 - (49 - frame) * 3, Graphics.HCENTER | Graphics.TOP);

        }
        if ((frame < 40) && (frame > 33)) {

            g.drawImage(boomFrames[frame - 34], 145, 100, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // frame & 1 makes the arrows jitter outward by one pixel on alternate frames.
        g.drawImage(arrowLeftIcon, 120 - (numberImage.getWidth() >> 1) - 8 - (frame & 1), 167, Graphics.RIGHT | Graphics.TOP);

        g.drawImage(arrowRightIcon, 120 + (numberImage.getWidth() >> 1) + 8 + (frame & 1), 167, Graphics.LEFT | Graphics.TOP);

        g.drawImage(pigLeftFrames[frame % 3], 120 - (numberImage.getWidth() >> 1) - arrowLeftIcon.getWidth() - 12, 150, Graphics.RIGHT | Graphics.TOP);

        g.drawImage(pigRightFrames[frame % 3], 120 + (numberImage.getWidth() >> 1) + arrowRightIcon.getWidth() + 12, 150, Graphics.LEFT | Graphics.TOP);

        g.drawImage(joystickImage, 120, 305, Graphics.BOTTOM | Graphics.HCENTER);
        FontUtil.drawString(g, "move", 120 + (numberImage.getWidth() >> 1) + arrowRightIcon.getWidth() + 15, 195, nsMenuImage);
        FontUtil.drawString(g, "right", 120 + (numberImage.getWidth() >> 1) + arrowRightIcon.getWidth() + 15, 210, nsMenuImage);
        // The left labels use the right arrow's width for their offset, which mirrors the
        // right-side labels.
        FontUtil.drawString(g, "move", 120 - (numberImage.getWidth() >> 1) - arrowRightIcon.getWidth() - 15, 195, nsMenuImage);
        FontUtil.drawString(g, "left", 120 - (numberImage.getWidth() >> 1) - arrowRightIcon.getWidth() - 15, 210, nsMenuImage);

        // frame runs from 100 down to 25 (76 frames) and then jumps back to 100, so the demo
        // repeats.
        if (frame > 25) {
            --frame;
        } else {
            frame = 100;
        }
    }
}
