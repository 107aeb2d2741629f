/*
 * Runs a tennis game as a MIDlet. The constructor starts a worker thread that runs MainLoop, which
 * goes through the splash, image loading, language choice, stored settings, the sound question,
 * the intro and the main menu. Every blocking screen loop calls UpdateScreen, which polls the
 * pause menu and repaints, while renderScene decides what to draw from shared fields such as
 * loadProgress, splashImage, wrappedLines, state, introPlaying and mode. A match is a state
 * machine in updateGame that drives the ball physics and both players; playerTwo is steered by
 * keys and playerOne by code. Volume, won cups and the tournament bracket are kept in the 32-byte
 * saveData array, which is saved to a record store.
 */
package tennis;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameCanvas;
import unnamed.GameException;
import unnamed.Player;
import unnamed.SoundManager;
import unnamed.TextResources;

/**
 * Application entry point, and also the Runnable that th runs, so game logic and blocking menus
 * all run on that one worker thread.
 */
public class MainPRG extends MIDlet implements Runnable {
    private Display display;
    public GameCanvas canvas;
    /**
     * Static and null until selectLanguage loads a language; while it is null, renderScene draws
     * only the plain menu, with an "OK" soft key.
     */
    public static TextResources texts;
    /**
     * 1-based language number picked in selectLanguage and used to build the about and help file
     * names; -1 until then.
     */
    public int langIndex = -1;
    private SoundManager sound;
    /**
     * Created with this object as its Runnable and started in the constructor, so run() and
     * MainLoop begin as soon as the MIDlet is built.
     */
    public Thread th = new Thread(this);
    public Class appClass = getClass();
    public String recordName = "TennisData";
    /**
     * Static flag; when it is false, PlaySound does nothing whatever the volume.
     */
    public static boolean soundOn;
    /**
     * Volume on a 0 to 5 scale; PlaySound and the menu label turn it into percent with volume *
     * 100 / 5, so 3 becomes 60. It is stored in saveData[0].
     */
    public static int volume = 5;
    /**
     * Shared label buffer reused by every menu screen. Eight slots are enough for the player list,
     * the largest menu built here; buildMainMenu fills at most seven.
     */
    public String[] menu_item = new String[8];
    /**
     * Static cursor into menu_item; navigateMenu wraps it within menuCount.
     */
    public static int selectedItem = 0;
    public static int menuCount = 0;
    /**
     * Half the width and height of the menu frame image in slot 1, set by loadMenuImages;
     * drawMenuText and drawTitle use them to place that frame.
     */
    public static int menuCenterX;
    public static int menuCenterY;
    /**
     * Persistent bytes: [0] volume, [4..14] cup flags at tier * 4 + court index, [16] saved
     * tournament code ((tier - 1) * 3 + court, or 127 for none), [17] the human player's index,
     * [18..19] final seats, [20..23] semi-final seats, [24..31] first-round seats. A seat holding
     * 127 is empty.
     */
    public byte[] saveData;
    /**
     * Indexed by Player.playerIndex; image files for a player use index + 1, so index 0 loads
     * "01", "01s" and so on.
     */
    public static final String[] playerNames = {
        "Rojo", "Carper", "Vidic", "Klein", "LeDoyen", "Uranova", "Miller", "Yagami"
    };
    /**
     * Four grades per player on a 1 to 5 scale; drawPlayerSelect shows them through gradeLetter
     * next to texts 44 to 47.
     */
    public static final byte[][] playerStats = {
        {2, 2, 5, 3}, {4, 1, 3, 4}, {5, 3, 3, 1}, {5, 4, 1, 4},
        {1, 3, 5, 3}, {2, 3, 2, 5}, {3, 5, 2, 2}, {4, 5, 2, 5}
    };
    /**
     * Source rectangles {x, y, w, h} in the score-digit image in slot 7; drawPointScore draws
     * frames 0 to 5 as digits and the wide frame 6 alone when a game is won.
     */
    public static final short[][] frameRects = new short[][]{
        {0, 0, 10, 56}, {10, 0, 8, 56}, {19, 0, 10, 56}, {29, 0, 11, 56},
        {40, 0, 11, 56}, {51, 0, 11, 56}, {62, 0, 23, 56}
    };
    /**
     * Rectangles in the in-game sprite sheet in slot 27, chosen by drawBallFrame: 0 to 3 are the
     * ball and its trailing copies, 5 the shadow, 6 and 7 the alternate trail copies, 8 to 10 the
     * target-marker animation, and 4 the small icon in the corner.
     */
    public static final short[][] stuffFrames;
    /**
     * Thirteen 24-pixel-high frames in the player images in slots 25 and 26: 0 standing, 1 to 6
     * swing poses, 7 to 9 running left and 10 to 12 running right.
     */
    public static final short[][] playerFrames;
    /**
     * Match state used by updateGame, with -1 outside a match; renderScene draws the court
     * whenever it is above -1.
     */
    public int state = -1;
    /**
     * Time of the last setState call; nearly every timed step and animation in a match counts from
     * it, and so does the current ball flight segment.
     */
    public long stateStart;
    /**
     * Selects the menu screen renderScene draws: 1 confirm, 2 tier and court, 3 player select, 4
     * bracket; any other value, such as -16 or 0, draws the plain list.
     */
    public int mode = -16;
    /**
     * Set when the intro key sequence is typed; it unlocks players 3 and 7 and changes the intro
     * prompt text.
     */
    public boolean secretUnlocked = false;
    /**
     * Difficulty 1 to 3, or 0 while the tier list is shown in selectTierAndCourt; it scales serve
     * power, reaction limits and shot quality.
     */
    public int tier;
    /**
     * Court 1 to 3; it picks the "pal_N" palette for the field images and the bounce and speed
     * factors in setupMatch.
     */
    public int court;
    public boolean tournamentMode;
    /**
     * 768 bytes, which is 256 RGB triplets, all zero; selectPlayer loads the portraits of locked
     * players with it.
     */
    public byte[] palette;
    /**
     * Width of the central field image in slot 20. The projection scales court units by it, and
     * cellStep is one fifth of it, used as the camera margin.
     */
    public int cellSize;
    public int cellStep;
    /**
     * Screen position of the field's top-left corner; updateCamera moves it smoothly, and both
     * projections add it to their results.
     */
    public int cameraX;
    public int cameraY;
    public int boardOffsetX;
    public int boardOffsetY;
    /**
     * Ball position in court units: x across the court, y along it (its sign says which half the
     * ball is on, positive being higher on screen), z the height.
     */
    public int ballX;
    public int ballY;
    public int ballZ;
    /**
     * Start of the current flight segment: the hit point, or the last bounce point with z = 1. The
     * flight formulas and the hit puff count from here.
     */
    public int serveX;
    public int serveY;
    public int serveZ;
    /**
     * Point where the current segment reaches height 0, computed at launch or at a bounce.
     */
    public int landX;
    public int landY;
    /**
     * Milliseconds from the segment start to landing; updateGame bounces or ends the rally once
     * this much time has passed since stateStart.
     */
    public int flightTime;
    /**
     * Elevation in degrees that launchBall settles on; startToss sets it to 90.
     */
    public int angle;
    /**
     * Horizontal direction in degrees from the hit point to the target, from atan2Degrees.
     */
    public int launchAngle;
    /**
     * Velocities in court units per second; the flight formulas multiply them by milliseconds and
     * divide by 1000. speed is the horizontal part before it is split into velX and velY.
     */
    public int velX;
    public int velY;
    public int speed;
    public int velZ;
    /**
     * Ball shadow position relative to the camera, recorded by drawBall; updateCamera mixes it
     * into the camera target on the next frame.
     */
    public int shadowX;
    public int shadowY;
    /**
     * Bounces in the current flight since the last hit; launchBall resets it and bounce increments
     * it.
     */
    public int bounces;
    /**
     * Number of returns since the serve; drawAimKeys treats 0 as still being the serve.
     */
    public int serveCount;
    /**
     * True when the shot in flight counts against its hitter: a random scattered return outside
     * the limits in returnBall. scorePoint then gives the point to the receiver.
     */
    public boolean fault;
    /**
     * Serve power from 0 to 100, or -1 while the power bar is still swinging in state 2.
     */
    public int power;
    /**
     * Court-dependent percentages: bounceFactor scales the rebound's vertical speed and
     * speedFactor scales the horizontal speed at each bounce.
     */
    public int bounceFactor;
    public int speedFactor;
    public int[] trajectory = new int[Player.slotCount / 3 * 4];
    public int[] shotPoints = new int[Player.slotCount / 3 * 4];
    /**
     * Time of the last toss or launch; the shot-quality label in drawPlayer and the target
     * marker's animation count from it.
     */
    public long swingStart;
    /**
     * playerTwo is the key-driven player and playerOne the opponent rebuilt by setupMatch for each
     * match. server always holds whoever hit last, since returnBall swaps the roles, and receiver
     * the one who must hit next. nearPlayer and farPlayer fix the drawing order.
     */
    public Player playerOne;
    public Player playerTwo;
    public Player server;
    public Player receiver;
    public Player nearPlayer;
    public Player farPlayer;
    /**
     * Static; -1 normally. setProgress sets it only briefly so that renderScene draws the loading
     * screen instead of anything else.
     */
    public static int loadProgress;
    /**
     * Message shown by drawMessage: messageStart is when it appeared, messageAge its age in ms,
     * and an empty message means none.
     */
    public long messageStart;
    /**
     * Per-frame flags set by drawHitPuff and drawBall, so drawGameScene draws each of them only
     * once while trying several depth positions.
     */
    public boolean puffDrawn;
    public boolean ballDrawn;
    /**
     * Which game box blinks on the scoreboard: 1 or 2 for the games of the player on side 1, 3 or
     * 4 for the other, -1 for none. scorePoint sets it.
     */
    public int highlightSet;
    public String message = "";
    public int messageAge;
    /**
     * Half the time the toss needs to come back to its start height, that is the time of its peak;
     * state 3 serves after this delay.
     */
    public int tossTime;
    /**
     * Camera position from the previous frame, which updateCamera blends toward the new target.
     */
    public int prevCameraX;
    public int prevCameraY;
    /**
     * Slide-in amount from 0 to 100 percent for menu text, usually driven by updateSlide.
     */
    public int progress = 0;
    /**
     * Non-null while a text file is open; renderScene then draws only these lines, scrolled by
     * scrollPos pixels.
     */
    public String[] wrappedLines = null;
    public int scrollPos;
    /**
     * Extra spacing passed to text measuring and drawing for the wrapped text lines.
     */
    public int letterSpacing;
    /**
     * Height of the banner image in slot 42 and how far the banner and statistics have slid in on
     * the player screen; slideOffset is the portrait strip's sideways animation from -100 to 100.
     */
    public int bannerHeight;
    public int bannerOffset;
    public int slideOffset;
    /**
     * Percent slide-in of the court preview in the tier and court menu.
     */
    public int fadeIn;
    /**
     * Headline and second line for the confirm screen; an empty subtitle is not drawn.
     */
    public String title;
    public String subtitle = "";
    /**
     * Start time of the current menu or intro scene, used for the intro timing.
     */
    public long sceneStart;
    /**
     * Id of the settings record; loadSettings sets it to 1 once the store opens.
     */
    public int recordId = -1;
    /**
     * Non-null only while showSplash runs, which makes renderScene draw the splash.
     */
    public Image splashImage = null;
    public boolean introPlaying = false;
    /**
     * Count of intro code digits matched so far; drawIntro also raises the prompt by this many
     * pixels as feedback.
     */
    public int introIndex;
    /**
     * Height of the intro image; drawIntro raises it by one pixel every 10 ms until it is fully
     * shown.
     */
    public short introHeight;

    static {
        short[][] largeFrames = {
            {0, 0, 15, 17}, {15, 0, 7, 17}, {22, 0, 12, 17}, {34, 0, 11, 17},
            {45, 0, 11, 17}, {56, 0, 11, 17}, {67, 0, 12, 17}, {79, 0, 11, 17},
            {90, 0, 11, 17}, {101, 0, 12, 17}, {113, 0, 11, 17}, {0, 17, 36, 18},
            {36, 17, 46, 18}, {82, 17, 54, 18}, {124, 0, 19, 17}, {136, 18, 9, 15}
        };
        stuffFrames = new short[][]{
            {0, 0, 8, 8}, {9, 0, 6, 6}, {16, 0, 4, 4}, {16, 5, 2, 2},
            {21, 0, 8, 7}, {20, 7, 8, 5}, {9, 7, 4, 4}, {14, 9, 2, 2},
            {0, 13, 10, 5}, {10, 13, 10, 5}, {20, 13, 10, 5}, {0, 19, 8, 8}
        };
        playerFrames = new short[][]{
            {0, 0, 10, 24}, {10, 0, 10, 24}, {21, 0, 10, 24}, {31, 0, 12, 24},
            {44, 0, 15, 24}, {59, 0, 11, 24}, {71, 0, 15, 24}, {86, 0, 15, 24},
            {101, 0, 14, 24}, {115, 0, 12, 24}, {128, 0, 15, 24}, {143, 0, 14, 24},
            {157, 0, 12, 24}
        };
        // Starts at -1 so that renderScene does not show the loading screen before setProgress is
        // called.
        loadProgress = -1;
    }

    public void run() {
        // A GameException that leaves MainLoop ends the application.
        try {
            MainLoop();
        } catch (GameException e) {
            destroyApp(true);
        }
    }

    public MainPRG() {
        // The thread started here begins MainLoop at once, possibly before startApp shows the
        // canvas; MainLoop's opening one-second wait gives the display time to come up.
        if (canvas == null) {
            canvas = new GameCanvas();
            display = Display.getDisplay(this);
            sound = new SoundManager(canvas);
            th.start();
        }
    }

    /**
     * Shows the canvas; all drawing and logic run on the worker thread.
     */
    public void startApp() {
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        // When the system pauses the app during a match, the in-game pause menu is built and the
        // canvas paused, so the match waits on that menu when the app comes back.
        if (!canvas.inMenu) {
            buildMainMenu(true);
            selectedItem = 0;
        }
        if (!canvas.paused) {
            canvas.pause();
        }
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void SwitchToMenu(boolean resumeGame) {
        // When resumeGame is true, the canvas is resumed and marked as being in the menus before
        // it is re-initialised.
        if (resumeGame) {
            canvas.resume();
            canvas.inMenu = true;
        }
        canvas.init(this);
    }

    public void PlaySound(int soundId, int loopCount) {
        // Nothing plays while the canvas is paused; volume 5 plays at 100 percent.
        if (soundOn && !canvas.paused) {
            sound.play(soundId, volume * 100 / 5, loopCount);
        }
    }

    public final void stopSound() {
        sound.stopAll();
    }

    public final void playIntroSound() {
        // Plays only when neither the loading screen nor the splash is up. It reloads sound 1 each
        // time and loops it without end (-1).
        if (loadProgress < 0 && splashImage == null) {
            sound.load(1, "/sound/start", 1);
            PlaySound(1, -1);
        }
    }

    // Pause menu: handle the selected item
    private void handleMenuSelection() throws GameException {
        // Choices are matched by label text: 3 resumes the match, a label starting with text 8
        // toggles sound, 5 opens help, and 7 leaves the match.
        String selected = menu_item[selectedItem];

        if (selected.equals(texts.get(3))) {
            canvas.resume();
        } else if (selected.startsWith(texts.get(8))) {
            soundOn = !soundOn;
            // Turning sound back on with volume 0 would still be silent, so the volume goes back
            // to 5.
            if (soundOn && volume == 0) volume = 5;
        } else if (selected.equals(texts.get(5))) {
            // Clearing paused lets showTextFile's UpdateScreen calls return instead of blocking in
            // the pause loop; inMenu makes processInput treat the help screen as a menu.
            canvas.paused = false;
            canvas.inMenu = true;
            showHelp();
            // Adds the time spent since the pause began to the canvas's pausedTotal before the
            // match continues.
            canvas.pausedTotal += canvas.getGameTime() - canvas.pauseStartTime;
            canvas.inMenu = false;
        } else if (selected.equals(texts.get(7))) {
            canvas.resume();
            // The exception goes up through UpdateScreen and playMatch to runMatch, which catches
            // it and returns to the main menu.
            throw new GameException();
        }
    }

    private boolean processInput() throws GameException {
        // Returns whether the canvas is still paused. In the menus a paused canvas waits for a
        // soft key or star, and during a match those keys open the pause menu.
        if (canvas.paused) {
            if (canvas.inMenu) {
                if (isRightSoftKey() || canvas.getKeyState(Canvas.KEY_STAR) || isLeftSoftKey()) {
                    canvas.setKeyState(Canvas.KEY_STAR, false);
                    canvas.resume();
                    // Music was silenced while paused, because PlaySound skips then, so it is
                    // restarted on resume.
                    playIntroSound();
                }
            }
        } else if (!canvas.inMenu) {
            // The pause menu cannot be opened once the match state reaches 12.
            if ((isRightSoftKey() || canvas.getKeyState(Canvas.KEY_STAR)) && state < 12) {
                buildMainMenu(true);
                selectedItem = 0;
                canvas.pause();
            }
        }

        // The in-game pause menu reacts to navigation and to fire or the right soft key, and
        // rebuilds its labels after each choice so that the sound label stays current.
        if (canvas.paused && !canvas.inMenu) {
            navigateMenu();
            if (checkKey(5, true) || isRightSoftKey()) {
                handleMenuSelection();
                buildMainMenu(true);
            }
        }

        return canvas.paused;
    }

    public void UpdateScreen(int x, int y, int w, int h) throws GameException {
        // Input is checked before the repaint so that a pause started by this key press shows in
        // this frame.
        processInput();
        canvas.repaintRegion(x, y, w, h);
        if (canvas.paused) {
            // While paused, the caller's loop stops here, repainting every 100 ms until
            // processInput reports that the pause has ended.
            while (processInput()) {
                canvas.repaintRegion(x, y, w, h);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
            // Clears the key that ended the pause so the caller does not act on it as well.
            canvas.clearKeyStates();
        }
    }

    public void UpdateScreen() throws GameException {
        UpdateScreen(0, 0, canvas.width, canvas.height);
    }

    private boolean checkKey(int key, boolean shouldClear) {
        // Logical codes: 1 to 5 are left, right, up, down and fire, taken from game actions or
        // keypad 4, 6, 2, 8 and 5; 11 to 19 are keypad digits 1 to 9, and 12, 14, 15, 16 and 18
        // share the direction cases, so a direction key also counts as its digit.
        boolean isDown = false;
        switch (key) {
            case 1: case 14: isDown = canvas.gameActionDown[Canvas.LEFT] || canvas.getKeyState(Canvas.KEY_NUM4); break;
            case 2: case 16: isDown = canvas.gameActionDown[Canvas.RIGHT] || canvas.getKeyState(Canvas.KEY_NUM6); break;
            case 3: case 12: isDown = canvas.gameActionDown[Canvas.UP] || canvas.getKeyState(Canvas.KEY_NUM2); break;
            case 4: case 18: isDown = canvas.gameActionDown[Canvas.DOWN] || canvas.getKeyState(Canvas.KEY_NUM8); break;
            case 5: case 15: isDown = canvas.gameActionDown[Canvas.FIRE] || canvas.getKeyState(Canvas.KEY_NUM5); break;
            case 11: isDown = canvas.getKeyState(Canvas.KEY_NUM1); break;
            case 13: isDown = canvas.getKeyState(Canvas.KEY_NUM3); break;
            case 17: isDown = canvas.getKeyState(Canvas.KEY_NUM7); break;
            case 19: isDown = canvas.getKeyState(Canvas.KEY_NUM9); break;
        }
        // shouldClear wipes every key state once a press has been read, so one press is seen by
        // only one check.
        if (isDown && shouldClear) {
            canvas.clearKeyStates();
        }
        return isDown;
    }

    // Returns the pressed numpad digit, or -1
    public final int pressedDigit() {
        // Code 10 matches no case, so the result is 1 to 9 or -1. A direction or fire key also
        // counts, for example left gives 4.
        for (int i = 10; i <= 19; i++) {
            if (checkKey(i, false)) {
                return i - 10;
            }
        }
        return -1;
    }

    private void loadPicture(int slot, String id) {
        // Every picture comes from "/pics/<id>.png" and goes into the given image slot.
        canvas.loadBob(slot, "/pics/" + id + ".png");
    }

    private void loadActPicture(int slot, String id, String palette) {
        // The palette is read from "/pics/<palette>.act" and used to recolor the PNG as it loads.
        byte[] data = canvas.readResource("/pics/" + palette + ".act");
        loadPictureData(slot, id, data);
    }

    private void loadPictureData(int slot, String id, byte[] palette) {
        // Without palette data the picture loads with its own colors.
        if (palette == null) {
            canvas.loadBob(slot, "/pics/" + id + ".png");
        } else {
            canvas.loadBobWithPalette(slot, "/pics/" + id + ".png", palette);
        }
    }

    // Loading progress screen
    public final void drawProgress() {
        // Draws only once the menu frame image is in slot 1. The label slides fully in, and the
        // number gets percent 100 + pct, which pushes blend past its end point: with a 176-pixel
        // screen and a 30-pixel number, 50 percent gives x = (179 * -50 + 146 * 150) / 100 = 129,
        // so the number moves left as loading goes on.
        int pct = loadProgress;
        canvas.setFullClip();
        canvas.fillRect(0, 0, canvas.width, canvas.height, 0);
        if (canvas.hasBob(1)) {
            int cy = canvas.centerY;
            if (texts != null) {
                drawMenuText(3, texts.get(26), cy, 100, 1);
            }
            drawMenuText(3, new StringBuffer().append(pct).append(" %").toString(), cy, 100 + pct, 2);
        }
    }

    public final void setProgress(int p) {
        // Caps at 100, repaints and yields while the value is set, then turns the loading screen
        // off again, so the screen is drawn only within this call.
        loadProgress = Math.min(100, p);
        canvas.repaintRegion(0, 0, canvas.width, canvas.height);
        Thread.yield();
        loadProgress = -1;
    }

    private void loadMenuImages() {
        loadPicture(1, "menu");
        loadPicture(2, "menu_BW");
        // Half the frame image's size, used later to line frames up with text.
        menuCenterX = canvas.bobImages[1].getWidth() / 2;
        menuCenterY = canvas.bobImages[1].getHeight() / 2;
    }

    private void loadGameImages() {
        loadMenuImages();
        loadPicture(3, "title");
        setProgress(20);

        // 256 black RGB entries, applied by selectPlayer to locked player portraits.
        palette = new byte[768];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = 0;
        }

        setProgress(30);
        sound.load(1, "/sound/start", 1);
        setProgress(40);
        loadPicture(13, "menu_bkg");
        loadPicture(14, "vs_small");
        loadPicture(27, "ingame_stuff");
        loadPicture(41, "port_frame");

        // Loads the nine small portraits "01s" to "09s" into slots 32 to 40; slot 40 is drawn for
        // locked players.
        for (int i = 0; i <= 8; i++) {
            loadPicture(32 + i, "0" + (i + 1) + "s");
        }

        loadPicture(12, "smiles");
        setProgress(50);
    }

    private void unloadImages() {
        // Every image slot and sound 1 are released, with collection on both sides, before the
        // match images are loaded.
        System.gc();
        for (int i = 0; i < canvas.bobImages.length; i++) {
            canvas.freeBob(i);
        }
        sound.unload(1);
        System.gc();
    }

    private void updatePlayerImages() {
        // The "u" or "d" image variant is picked from each player's side; switchSides calls this
        // again after a change of ends.
        int i = playerOne.playerIndex + 1;
        loadPicture(25, "player0" + i + (playerOne.side > 0 ? "u" : "d"));
        i = playerTwo.playerIndex + 1;
        loadPicture(26, "player0" + i + (playerTwo.side > 0 ? "u" : "d"));
    }

    private void loadFieldImages() {
        loadMenuImages();
        setProgress(10);
        sound.load(2, "/sound/lvstart", 1);
        setProgress(20);
        sound.load(3, "/sound/lvend", 1);
        setProgress(30);
        sound.load(4, "/sound/gameover", 1);
        loadPicture(3, "title");
        setProgress(40);

        // The court is five tiles, "field" and "field_1" to "field_4" in slots 20 to 24, all
        // recolored with the court's palette.
        for (int i = 0; i < 5; i++) {
            loadActPicture(20 + i, "field" + (i == 0 ? "" : "_" + i), "pal_" + court);
        }

        setProgress(50);
        loadActPicture(28, "net", "pal_" + court);
        // The projection scale comes from the width of the central field tile.
        cellSize = canvas.bobImages[20].getWidth();
        cellStep = cellSize / 5;

        loadPicture(27, "ingame_stuff");
        setProgress(60);
        updatePlayerImages();
        setProgress(70);
        loadPicture(9, "smoke");
        // Slots 32 and 33 hold the small portraits and 30 and 31 the large ones, of playerOne and
        // playerTwo in that order; drawing code picks between them by testing for playerOne.
        loadPicture(32, "0" + (playerOne.playerIndex + 1) + "s");
        loadPicture(33, "0" + (playerTwo.playerIndex + 1) + "s");
        loadPicture(41, "port_frame");
        loadPicture(30, "0" + (playerOne.playerIndex + 1));
        loadPicture(31, "0" + (playerTwo.playerIndex + 1));
        loadPicture(43, "motion_BK");
        loadPicture(15, "vs_large");
        loadPicture(29, "score_tab");
        setProgress(80);
        loadPicture(10, "keys");
        loadPicture(11, "bar");
        loadPicture(7, "numbers");
        setProgress(90);
    }

    private void releaseImages() {
        for (int i = 0; i < canvas.bobImages.length; i++) {
            canvas.freeBob(i);
        }
        System.gc();
    }

    private void initGame() throws GameException {
        // Prepares the canvas: the sine table used by launchBall's sin and cos, fonts, the
        // resource index, and a clip set to the whole screen.
        canvas.initSinTable();
        canvas.init(this);
        canvas.loadFontList();
        canvas.loadResourceIndex("/images");
        canvas.clipLeft = 0;
        canvas.clipTop = 0;
        canvas.clipRight = canvas.width;
        canvas.clipBottom = canvas.height;
        canvas.paused = false;
    }

    public void UpdateFreeMem() {
    }

    public final void renderScene() {
        // Exactly one screen is chosen, in priority order: loading progress, splash, the
        // pre-language menu, an open text file, a match, the intro, then the menu screen picked by
        // mode.
        long t = canvas.getGameTime();

        if (loadProgress >= 0) {
            drawProgress();
        } else if (splashImage != null) {
            drawSplash();
        } else if (texts == null) {
            drawBackground(t);
            drawSimpleMenu();
        } else if (wrappedLines != null) {
            drawTextLines();
        } else if (state > -1) {
            drawGameScene(t);
        } else if (introPlaying) {
            drawIntro(t);
        } else {
            drawBackground(t);
            if (mode == 1) {
                drawConfirm();
            } else if (mode == 3) {
                drawPlayerSelect(t);
            } else if (mode == 2) {
                drawDifficultyMenu();
            } else if (mode == 4) {
                drawBracket(t);
            } else {
                drawSimpleMenu();
            }
        }

        // A message overlays every screen except a text file.
        if (!message.equals("") && wrappedLines == null) {
            drawMessage();
        }
    }

    public final void updateMessageTimer(long t) {
        // A message stays for 3 seconds from messageStart and is then cleared; the age also drives
        // its slide-in.
        if (t - messageStart < 3000L) {
            messageAge = (int) (t - messageStart);
        } else {
            message = "";
        }
    }

    public final void showMessage(String msg, long startTime) {
        message = msg;
        messageAge = 0;
        messageStart = startTime;
    }

    // True during one of every three 300 ms periods
    public static boolean isBlinkOn(long t) {
        // Example: t = 900 gives period 3, and 3 % 3 == 0, so it is on; t = 650 gives period 2, so
        // it is off.
        if (t / 300L % 3L == 0L) return true;
        return false;
    }

    public final void drawFadeBars(long t) {
        int elapsed;
        // Starts 3 s after stateStart. Black 16-pixel bars grow from the right edge, each starting
        // a quarter of barTime after the one before. On a 176-pixel screen that is 12 bars with
        // barTime 750, so the last bar starts at 2057 ms and is full at 2807 ms.
        if ((elapsed = (int) (t - stateStart) - 3000) < 0) return;
        canvas.setFullClip();
        int bars = canvas.width / 16 + 1;
        int barTime = 12000 / (4 + bars);
        for (int i = 0; i < bars; i++) {
            int w;
            if ((w = (elapsed - i * (barTime / 4)) * 16 / barTime) > 16) w = 16;
            if (w > 0) {
                // Each bar grows outward from its center until it is 16 pixels wide.
                canvas.fillRect(canvas.width - i * 16 - w / 2, 0, w, canvas.height, 0);
            }
        }
    }

    public final void drawCourt() {
        // The central tile goes at the camera position and the four other tiles are anchored to
        // its edges: above, below, left and right.
        canvas.setFullClip();
        canvas.drawBob(20, cameraX, cameraY, 0);
        int cx = cameraX + cellSize / 2;
        int cy = cameraY;
        canvas.drawBob(21, cx, cy, Graphics.BOTTOM | Graphics.HCENTER);
        canvas.drawBob(22, cx, cy + cellSize, Graphics.TOP | Graphics.HCENTER);
        int lx = cameraX;
        int ly = cameraY + cellSize / 2;
        canvas.drawBob(23, lx, ly, Graphics.VCENTER | Graphics.RIGHT);
        canvas.drawBob(24, lx + cellSize, ly, Graphics.VCENTER | Graphics.LEFT);
    }

    // Court position to screen x
    public final int projectX(int x, int y) {
        // The x offset shrinks as y grows, giving perspective. With cellSize 100 and x = 1000: at
        // y = 0 the offset is 1000 * 999 * 100 / 5265000 = 18, at y = 6000 it is 13, each plus
        // half a tile and cameraX.
        return x * ((19988 - y) / 20) * cellSize / 5265000
                + cellSize / 2 + cameraX;
    }

    // Court position and height to screen y
    public final int projectY(int y, int z) {
        // Positive y rises on screen more slowly (67 per unit) than negative y drops (102), and
        // height adds 177 per unit. With cellSize 100: y = 0 gives 44, y = 3000 gives 23, y =
        // -3000 gives 77, each plus cameraY.
        return cellSize * (420000 - 177 * z - y * (y > 0 ? 67 : 102))
                / 936000 + cameraY;
    }

    public final void drawBallFrame(int x, int y, int frame) {
        canvas.drawSprite(27, x, y, frame, stuffFrames, 0);
    }

    // False while the ball is in flight (states 3 to 5)
    public final boolean isBallIdle() {
        // During states 3 to 5 positions are computed from the flight formulas; otherwise the
        // stored ball fields are used as they are.
        if (state >= 3 && state <= 5) return false;
        return true;
    }

    public final void drawBallAt(int shot, long t) {
        // Bit 0x10000 of the last hitter's flags hides every trailing copy, and bit 0x20000 swaps
        // the copies to frames 6 and 7 and drops the oldest one.
        boolean hidden = (server.shotFlags & 0x20000) != 0;
        if (shot > 0 && (server.shotFlags & 0x10000) != 0 || shot == 3 && hidden) {
            return;
        }
        // Copy 0 is the ball itself and copies 1 to 3 are positions 30 ms, 60 ms and 90 ms
        // earlier; newer copies are shifted further up-left.
        int shadowDelta = 3 - shot;
        int elapsed;
        // A copy older than the segment's start is not drawn, so trails do not reach back across a
        // bounce.
        if ((elapsed = (int) (t - stateStart) - 30 * shot) < 0) return;
        int bx;
        int by;
        int bz;
        if (isBallIdle()) {
            bx = ballX;
            by = ballY;
            bz = ballZ;
        } else {
            bx = ballXAt(elapsed);
            by = ballYAt(elapsed);
            bz = ballZAt(elapsed);
        }
        if (shot > 0 && hidden) {
            shot += 5;
            shadowDelta--;
        }
        drawBallFrame(projectX(bx, by) - shadowDelta, projectY(by, bz) - shadowDelta, shot);
    }

    public final void drawStrokeLine(int x, int y, int stroke) {
        drawBallFrame(projectX(x, y) - 5, projectY(y, 0) - 3, 8 + stroke);
    }

    // Smoke puff at the point where the ball was hit
    public final void drawHitPuff(long t) {
        puffDrawn = true;
        // Nothing is drawn for a hit point outside the court area (|x| > 3000 or |y| > 6500).
        if (Math.abs(serveX) > 3000 || Math.abs(serveY) > 6500) return;
        if (state == 5) {
            int phase;
            // The puff shows only in state 5, for 500 ms, with frames |phase - 2|, that is 2, 1,
            // 0, 1, 2.
            if ((phase = (int) (t - stateStart) / 100) > 4) return;
            int absPhase = Math.abs(phase - 2);
            canvas.drawBobTiled(9, projectX(serveX, serveY) - 6, projectY(serveY, serveZ) - 6, absPhase, 13, 0);
        }
    }

    public final void drawBall(long t) {
        // Marks the ball as drawn even when it is off the court, so drawGameScene does not try
        // again later in the frame.
        ballDrawn = true;
        if (Math.abs(ballX) > 3000 || Math.abs(ballY) > 6500) return;
        // The shadow is projected at height 0; its camera-relative position is kept for
        // updateCamera.
        int sx = projectX(ballX, ballY);
        int sy = projectY(ballY, 0);
        shadowX = sx - cameraX;
        shadowY = sy - cameraY;
        drawBallFrame(sx - 4, sy - 2, 5);
        // The drawing order of the copies depends on which way the ball moves along y, which
        // decides which copy ends up on top.
        if (velY > 0) {
            for (int i = 0; i <= 3; i++) drawBallAt(i, t);
        } else {
            for (int i = 3; i >= 0; i--) drawBallAt(i, t);
        }
    }

    public final void drawTrail(Player p, long t) {
        // Drawn only while the player is running in state 4 and not during the change of ends: a
        // marker at the target, then dots stepping back by a tenth of the velocity each, until the
        // distance to the start stops shrinking.
        if (p.state == 4 && state != 10) {
            int i = 0;
            int dist = p.distance(p.startX - p.targetX, p.startY - p.targetY);
            int prev;
            do {
                int x = p.targetX - p.velX * i / 10;
                int y = p.targetY - p.velY * i / 10;
                if (i == 0) {
                    int frame;
                    // The marker cycles through frames 0, 1, 2, 1 every 100 ms, counted from the
                    // last swing.
                    if ((frame = (int) (t - swingStart) / 100 % 4) == 3) frame = 1;
                    drawStrokeLine(x, y, frame);
                } else {
                    drawBallFrame(projectX(x, y) - 2, projectY(y, 0) - 2, 3);
                }
                prev = dist;
                dist = p.distance(p.startX - x, p.startY - y);
                i++;
            } while (dist <= prev);
        }
    }

    public final void drawPlayer(Player p, long t) {
        // Shot type 3 uses its own swing frames (2 and 1), chosen before the left and right
        // variants.
        boolean flipped = p.getShotType() == 3;
        drawTrail(p, t);
        int px = projectX(p.posX, p.posY);
        int py = projectY(p.posY, 0);
        // The camera-relative position is kept for updateCamera.
        p.screenX = px - cameraX;
        p.screenY = py - cameraY;

        int frame;
        // Frame choice: states 0 and 2 stand, state 1 stands until the toss and then raises the
        // racket, state 3 holds a wind-up pose during the reaction time, state 5 a follow-through
        // pose, and otherwise the running cycle starts once the reaction delay has passed.
        if (p.state == 0 || p.state == 2) {
            frame = 0;
        } else if (p.state == 1) {
            frame = state < 3 ? 0 : 1;
        } else if (p.state == 3 && t - p.stateStartTime < p.serveReactionTime) {
            frame = flipped ? 2 : p.isLeftSide ? 4 : 6;
        } else if (p.state == 5) {
            frame = flipped ? 1 : p.isLeftSide ? 3 : 5;
        } else {
            int elapsed;
            if ((elapsed = (int) (t - p.stateStartTime - (p.state == 3 ? p.serveReactionTime : p.reactionTime))) <= 0) {
                frame = 0;
            } else {
                int cycle;
                // The running cycle is 0, 1, 2, 1 at 200 ms per step, offset by 7 when moving left
                // and by 10 when moving right.
                if ((cycle = elapsed / 200 % 4) == 3) cycle = 1;
                frame = cycle + (p.velX < 0 ? 7 : 10);
            }
        }
        canvas.drawSprite(25 + (p == playerOne ? 0 : 1), px - 5, py - 24 + 3, frame, playerFrames, 0);

        int shotFlags = p.getShotFlags();
        int timeLeft;
        // The label slides in during the first 500 ms after the swing and back out until 1000 ms,
        // unless getShotFlags() is 7 or more, in which case it stays in.
        int remaining = (timeLeft = (int) (t - swingStart)) >= 500 && shotFlags < 7 ? 1000 - timeLeft : timeLeft;
        // The label shows for the serving player during the first second of state 3, or at any
        // time when getShotFlags() is 7 or more. Bit 0x40000 picks text 19, with " x N" when the
        // count is above 1; otherwise bit 0x20000 picks text 18 and its absence text 17.
        if (p == server && timeLeft < 1000 && p.state == 3 || shotFlags >= 7) {
            String text;
            if ((p.shotFlags & 0x40000) != 0) {
                text = texts.get(19);
                if (shotFlags > 1) {
                    text = new StringBuffer().append(text).append(" x ").append(shotFlags).toString();
                }
            } else {
                text = texts.get((p.shotFlags & 0x20000) != 0 ? 18 : 17);
            }
            int max = Math.max(0, Math.min(100, remaining));
            // Players in the upper half (posY > 0) get their label at a quarter of the screen
            // height, the others at three quarters.
            drawMenuText(3, text, canvas.centerY * (p.posY > 0 ? 1 : 3) / 2, max, 1);
        }
        canvas.setFullClip();
    }

    public final void drawNet() {
        canvas.setFullClip();
        // The net is anchored to the middle of the central field tile, 5 pixels up.
        canvas.drawBob(28, cameraX + cellSize / 2, cameraY + cellSize / 2 - 5, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // Point score of a player in digit frames
    public final void drawPointScore(int x, int y, Player p) {
        int points = p.points;
        // A won game shows the single wide frame 6 instead of two digits.
        if (isGameWon(p)) {
            canvas.drawSprite(7, x - frameRects[6][2] / 2, y, 6, frameRects, 0);
            return;
        }
        // Points map to digit frames: 0 gives frames 0 and 0, 1 gives 1 and 5, 2 gives 3 and 0,
        // and 3 or more gives 4 and 0. The first frame is drawn right-aligned to x and the second
        // starts at x.
        int tens = points < 2 ? points : points == 2 ? 3 : 4;
        canvas.drawSprite(7, x - frameRects[tens][2], y, tens, frameRects, 0);
        int units = points == 1 ? 5 : 0;
        canvas.drawSprite(7, x, y, units, frameRects, 0);
    }

    public final void drawPortrait(int imageId, int x, int y, boolean empty, boolean selected) {
        // Frame tile 2 goes behind the portrait and tile 1 or 0 on top, depending on whether the
        // portrait is highlighted; an empty seat gets only the frame.
        canvas.drawBobTiled(41, x, y, 2, 27, 0);
        if (!empty)
            canvas.drawBob(imageId, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        canvas.drawBobTiled(41, x, y, selected ? 1 : 0, 27, 0);
    }

    // Score overlay: two panels slide in from the left and right edges
    public final void drawScoreboard(long t) {
        // Both panels slide in at one pixel per 3 ms, up to 86, during the first half and slide
        // back out at one pixel per 2 ms near the end. For state 8 (3000 ms) they are fully in at
        // 258 ms and start leaving at 2828 ms. Blinking happens only during the first half.
        int duration = state == 8 ? 3000 : 6000;
        int elapsed;
        boolean blink = (elapsed = (int) (t - stateStart)) < duration / 2
                & elapsed / 300 % 2 == 0;
        int slide = Math.max(0, Math.min(elapsed < duration / 2 ? elapsed / 3 : (duration - elapsed) / 2, 86));
        // Left panel
        int leftX = -86 + slide;
        int topY = canvas.centerY - 32;
        int lx = leftX;
        int ly = topY;
        Player leftPlayer = nearPlayer;
        canvas.setFullClip();
        canvas.drawBob(1, lx + 86, ly, Graphics.TOP | Graphics.RIGHT);
        drawPortrait(32 + (leftPlayer == playerOne ? 0 : 1), lx, ly, false, false);
        int nameX = lx + 26;
        canvas.drawTextAt(playerNames[leftPlayer.playerIndex], nameX + 4, ly + 2, Graphics.TOP | Graphics.LEFT);
        ly += 8;
        // Each game box is 10 pixels wide, cut from the score tab image; the image is shifted by
        // 10 pixels to show the other of its two looks, switched by the games count and, while
        // blinking, by the highlighted box.
        for (int k = 0; k < 2; k++) {
            canvas.graphics.setClip(nameX, 0, 10, canvas.height);
            // Uses the non-short-circuit | and &, so it reads as (games <= k) | ((highlightSet - 1
            // == k) & blink).
            boolean lit = leftPlayer.games <= k | highlightSet - 1 == k & blink;
            canvas.drawBob(29, lit ? nameX : nameX - 10, ly, Graphics.TOP | Graphics.LEFT);
            nameX += 10;
        }
        canvas.graphics.setClip(nameX, 0, 40, canvas.height);
        canvas.drawBob(29, leftX + 86, ly, Graphics.TOP | Graphics.RIGHT);
        // Point digits are shown only in state 8, when a point was scored without ending a game.
        if (state == 8) drawPointScore(leftX + 86 - 12, topY + 2, leftPlayer);

        // Right panel
        int rightX = canvas.width + 86 - slide;
        int rightY = canvas.centerY + 6;
        int panelX = rightX;
        int panelY = rightY;
        Player rightPlayer = farPlayer;
        canvas.setFullClip();
        canvas.drawBob(1, panelX - 86, panelY, Graphics.TOP | Graphics.LEFT);
        int rx = panelX - 26;
        drawPortrait(32 + (rightPlayer == playerOne ? 0 : 1), rx, panelY, false, false);
        canvas.drawTextAt(playerNames[rightPlayer.playerIndex], rx - 4, panelY + 2, Graphics.TOP | Graphics.RIGHT);
        panelY += 8;
        for (int k = 0; k < 2; k++) {
            rx -= 10;
            canvas.graphics.setClip(rx, 0, 10, canvas.height);
            // Boxes 3 and 4 of highlightSet belong to this panel.
            boolean lit = rightPlayer.games <= k | highlightSet - 3 == k & blink;
            canvas.drawBob(29, lit ? rx : rx - 10, panelY, Graphics.TOP | Graphics.LEFT);
        }
        canvas.graphics.setClip(rx - 40, 0, 40, canvas.height);
        canvas.drawBob(29, rx - 40 - 20, panelY, Graphics.TOP | Graphics.LEFT);
        if (state == 8) drawPointScore(rightX - 86 + 12, rightY + 2, rightPlayer);
    }

    // Numpad key marker on the court where that key aims
    public final void drawAimKey(int key, boolean serving) {
        // Serve markers use the serve target formulas plus a 100-unit shift toward the server's x,
        // and rows are spread by 250 units; rally markers use the fixed column and row positions
        // mirrored by side.
        int side = playerTwo.side;
        // Columns are swapped only for a serve from positive x, as in updateGame's serve input.
        int mapped = mirrorKey(key, side, serving && serveX > 0);
        int x;
        int y;
        if (serving) {
            x = aimTargetX(mapped) + GameCanvas.sign(server.posX) * 100;
            y = aimTargetY(mapped) - 250 * ((key - 1) / 3) + (side > 0 ? 700 : 0);
        } else {
            x = keyColumnX(mapped);
            y = -keyRowY(mapped) * side;
        }
        canvas.drawBobTiled(10, projectX(x, y) - 5, projectY(y, 0) - 5 - 2, key - 1, 11, 0);
    }

    public final void drawAimKeys(long t) {
        // Nothing shows before serving starts. All nine markers appear while the human is serving
        // or can return the ball; otherwise only the chosen aim shows, and only before the ball
        // bounces.
        if (state < 2) {
            return;
        }
        boolean serving = server == playerTwo && state == 2;
        if (!canReturn(t) && !serving) {
            if (bounces > 0) {
                return;
            }
            boolean firstShot = serveCount == 0 || state == 3;
            // During the serve, or once an aim has been picked while the ball is on the server's
            // half, the server's chosen key is marked.
            if (server == playerTwo && (receiver.getAim() != 0 && GameCanvas.sign(ballY) == server.side || firstShot)) {
                drawAimKey(mirrorKey(server.getAim(), server.side, firstShot && serveX > 0), firstShot);
                return;
            }
            return;
        }
        for (int i = 1; i <= 9; i++) {
            drawAimKey(i, serving);
        }
    }

    // Rises from 0 to 99 and falls back over two seconds
    public final int powerOscillation(long t) {
        int phase;
        // Period of 2 seconds: at 1500 ms into the state, phase is 150, so the result is 200 - 150
        // = 50.
        if ((phase = (int) (t - stateStart) / 10 % 200) < 100) {
            return phase;
        }
        return 200 - phase;
    }

    public final void drawPowerBar(long t) {
        int x = projectX(playerTwo.posX, playerTwo.posY) + 5;
        int y = projectY(playerTwo.posY, 0) - 16;
        canvas.drawBobTiled(11, x, y, 0, 6, 0);
        int level;
        // A live oscillation while power is -1, otherwise the chosen power; 14 pixels at most, so
        // power 50 draws 7 pixels.
        int barHeight = (level = power == -1 ? powerOscillation(t) : power) * 14 / 100;
        canvas.graphics.setClip(x, y + 1 + 14 - barHeight, 6, barHeight);
        // Above 90 the fill is cut from the third column of the bar image instead of the second.
        int column = level > 90 ? 2 : 1;
        canvas.graphics.drawImage(canvas.bobImages[11], x - 6 * column, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int interpolate(int from, int to, int start, int end, int t) {
        // Linear mapping: interpolate(0, 100, 300, 2700, 1500) = 0 + 1200 * 100 / 2400 = 50.
        return from + (t - start) * (to - from) / (end - start);
    }

    public final void drawMotionStrip(int y, int t) {
        // Two copies anchored on either side of x, which moves 1 pixel per ms and wraps every 180
        // pixels.
        int x = t % 180;
        canvas.drawBob(43, x, y, Graphics.TOP | Graphics.LEFT);
        canvas.drawBob(43, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    // Portrait sliding across the screen before a special shot
    public final void drawSpecialShot(long t) {
        // Shown for 3 s when the next hitter has a special shot. The fade value falls from 255 to
        // 0 over the first 300 ms and rises again over the last 300 ms. The receiver's large
        // portrait slides in from the right in 300 ms, drifts to the left edge until 2700 ms, then
        // leaves by 3000 ms.
        int elapsed = (int) (t - stateStart);
        int y = canvas.centerY - 40;
        int alpha = Math.max(0, 255 - (elapsed < 1500 ? elapsed : 3000 - elapsed) * 255 / 300);
        canvas.fillFade(0, 0, canvas.width, canvas.height, alpha);
        drawMotionStrip(y, elapsed);
        int imageId = 30 + (receiver == playerOne ? 0 : 1);
        int width = canvas.bobImages[imageId].getWidth();
        int x;
        if (elapsed < 300) {
            x = interpolate(canvas.width, canvas.width - width, 0, 300, elapsed);
        } else if (elapsed < 2700) {
            x = interpolate(canvas.width - width, 0, 300, 2700, elapsed);
        } else {
            x = interpolate(0, -width, 2700, 3000, elapsed);
        }
        // The portrait is clipped to an 80-pixel band matching the motion strip.
        canvas.graphics.setClip(0, y, canvas.width, 80);
        canvas.drawBob(imageId, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawSlidingPortrait(int imageId, int offset, int y) {
        // In a won final the image rises from below to the center; otherwise it slides in from the
        // right by offset pixels, bottom-aligned at y, never past showing its full width.
        if (canvas.hasBob(imageId)) {
            if (tournamentWon()) {
                canvas.drawBob(imageId, canvas.centerX, Math.max(canvas.centerY, canvas.centerY * 3 - offset), Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            canvas.drawBob(imageId, Math.max(0, canvas.width - Math.min(canvas.bobImages[imageId].getWidth(), offset)), y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void drawMatchEnd(long t) {
        int elapsed = (int) (t - stateStart);
        // The winner is whichever role-holder has reached 2 games.
        Player winner = server.games == 2 ? server : receiver;
        canvas.setFullClip();
        drawSlidingPortrait(30 + (winner == playerOne ? 0 : 1), elapsed / 10, canvas.height);
        // Passing t - 3000 makes the bars start 6 s into the state.
        drawFadeBars(t - 3000L);
        drawMenuText(3, playerNames[winner.playerIndex] + " " + texts.get(21), canvas.centerY,
                Math.min(100, elapsed * 100 / 2000), 2);
        if (tournamentWon()) {
            // The tournament name slides in 2 s after the winner line.
            drawMenuText(3, tournamentName(), canvas.centerY + 10, Math.min(100, (elapsed - 2000) * 100 / 2000), 2);
        }
    }

    public final void drawVersusScreen(long t) {
        int elapsed;
        // The fade value is 0 for the first 2 s, then falls from 255 by one every 3 ms to a floor
        // of 50.
        int alpha = (elapsed = (int) (t - stateStart)) < 2000 ? 0 : Math.max(255 - (elapsed - 2000) / 3, 50);
        canvas.setFullClip();
        canvas.fillFade(0, 0, canvas.width, canvas.centerY, alpha);
        if (elapsed < 2000) {
            canvas.graphics.setClip(0, 0, canvas.width, canvas.centerY);
            drawMotionStrip(0, elapsed);
        }
        int width = canvas.bobImages[31].getWidth();
        // The top half shows playerTwo's large portrait and name; the bottom half shows
        // playerOne's, 500 ms later.
        canvas.drawBobTiled(31, Math.min(elapsed / 2 - width, 0), 0, 0, width, 2);
        drawMenuText(3, playerNames[playerTwo.playerIndex], canvas.centerY / 2, Math.min(100, elapsed / 4), 2);
        canvas.setFullClip();
        canvas.fillFade(0, canvas.centerY, canvas.width, canvas.centerY, alpha);
        if (elapsed < 2000) {
            canvas.graphics.setClip(0, canvas.centerY, canvas.width, canvas.centerY);
            // Subtracting from a large constant makes the lower strip scroll the other way from
            // the upper one.
            drawMotionStrip(canvas.centerY, 86400 - elapsed);
        }
        elapsed -= 500;
        int imageWidth = canvas.bobImages[30].getWidth();
        canvas.drawBob(30, Math.max(0, canvas.width - Math.min(imageWidth, elapsed / 2)), canvas.centerY, Graphics.TOP | Graphics.LEFT);
        drawMenuText(3, playerNames[playerOne.playerIndex], canvas.height * 3 / 4, Math.min(100, elapsed / 4), 1);
        canvas.setFullClip();
        // A black band across the middle carries the "vs" image.
        canvas.fillRect(0, canvas.centerY - 8, canvas.width, 16, 0);
        canvas.drawBob(15, canvas.centerX, canvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
        drawSoftKeys(null, texts.get(22), 100, 0);
    }

    public final void drawGameScene(long t) {
        // The versus screen and the first 3 s of the special-shot scene replace the court
        // entirely.
        if (state == 0) {
            drawVersusScreen(t);
            return;
        }
        if (state == 7 && t - stateStart < 3000L) {
            drawSpecialShot(t);
            return;
        }
        drawCourt();
        drawAimKeys(t);
        // From state 8 on, the ball and puff count as drawn already, so they are hidden.
        ballDrawn = state >= 8;
        puffDrawn = ballDrawn;
        // draw ball and puff in depth order with the players and the net
        if (ballY > nearPlayer.posY) {
            // Each candidate draw is tried in depth order (in front of the near player, in front
            // of the net, in front of the far player, last), and the drawn flags stop it from
            // happening twice.
            drawBall(t);
        }
        if (serveY > nearPlayer.posY) {
            drawHitPuff(t);
        }
        drawPlayer(nearPlayer, t);
        // A ball on the upper half but low and close to the net (y + z under 300) is drawn before
        // the net so that it appears behind it.
        if (ballY >= 0 && ballZ + ballY < 300 && !ballDrawn) {
            drawBall(t);
        }
        if (serveY >= 0 && serveZ + serveY < 300 && !puffDrawn) {
            drawHitPuff(t);
        }
        drawNet();
        if (ballY >= farPlayer.posY && !ballDrawn) {
            drawBall(t);
        }
        if (serveY >= farPlayer.posY && !puffDrawn) {
            drawHitPuff(t);
        }
        drawPlayer(farPlayer, t);
        if (!ballDrawn) {
            drawBall(t);
        }
        if (!puffDrawn) {
            drawHitPuff(t);
        }
        // The power bar shows while the human serves, during the wait and the toss.
        if (state >= 2 && state <= 3 && server == playerTwo) {
            drawPowerBar(t);
        }
        if (state == 8 || state == 9) {
            drawScoreboard(t);
        }
        if (state == 10) {
            drawFadeBars(t);
        }
        if (state == 11) {
            drawMatchEnd(t);
        }
        drawBallFrame(canvas.width - 9, canvas.height - 7, 4);
        if (!message.equals("")) {
            // The message ages here only during a match; drawMessage then draws it from
            // renderScene.
            updateMessageTimer(t);
        }
    }

    public final void drawMessage() {
        int percent = Math.min(100, messageAge * 100 / 1000);
        drawMenuText(3, message, canvas.centerY, percent, 2);
        canvas.setFullClip();
    }

    // Shows a message for the given time plus one second
    public final void showMessageFor(String msg, int duration) throws GameException {
        this.message = msg;
        // Blocks for duration + 1000 ms. With duration 0 it repaints directly without polling
        // input, so the pause menu cannot open during it.
        long start = canvas.getGameTime();
        do {
            messageAge = (int) (canvas.getGameTime() - start);
            if (duration == 0) {
                canvas.repaintRegion(0, 0, canvas.width, canvas.height);
            } else {
                UpdateScreen();
            }
        } while (messageAge < duration + 1000);
        this.message = "";
    }

    public final boolean navigateMenu() {
        Thread.yield();
        // Down or right moves forward and up or left moves back, both wrapping: with 5 items,
        // going back from 0 gives 4.
        if (!checkKey(4, true) && !checkKey(2, true)) {
            if (!checkKey(3, true) && !checkKey(1, true)) {
                return false;
            }
            selectedItem = (selectedItem > 0 ? selectedItem : menuCount) - 1;
            return true;
        }
        selectedItem = (selectedItem + 1) % menuCount;
        return true;
    }

    public final void setState(int state, long stateStart) {
        // Every state change restarts stateStart, which also starts a new ball flight segment for
        // the formulas.
        this.state = state;
        this.stateStart = stateStart;
    }

    public final int ballXAt(int t) {
        return computeX(t, true);
    }

    public final int computeX(int t, boolean beforeBounce) {
        if (beforeBounce) {
            // Position moves linearly from the segment start: with velX 2000 (units per second),
            // after 250 ms x = serveX + 500.
            return serveX + velX * t / 1000;
        }
        return landX + dampSpeed(velX) * (t - flightTime) / 1000;
    }

    public final int ballYAt(int t) {
        return computeY(t, true);
    }

    public final int computeY(int t, boolean beforeBounce) {
        if (beforeBounce) {
            return serveY + velY * t / 1000;
        }
        return landY + dampSpeed(velY) * (t - flightTime) / 1000;
    }

    public final int ballZAt(int t) {
        // Constant downward pull of 4000 units per second squared. With serveZ 600 and velZ 2000,
        // the peak is at 500 ms with z = 600 + 1000 - 500 = 1100.
        return serveZ - 2 * (t * t) / 1000 + velZ * t / 1000;
    }

    public final void updateBall(long t) {
        if (isBallIdle()) {
            return;
        }
        int elapsed = (int) (t - stateStart);
        ballX = ballXAt(elapsed);
        ballY = ballYAt(elapsed);
        ballZ = ballZAt(elapsed);
    }

    public final int landingTime() {
        // The later root of the height equation at height 0 of the current segment.
        return timeAtHeight(0, 1);
    }

    // Time at which the ball is at the given height; modes 2 and 3 are after the bounce
    public final int timeAtHeight(int height, int arcMode) {
        int vz;
        int z0;
        int t0;
        // Solves serveZ + vz * t / 1000 - 2 * t * t / 1000 = height for t. Modes 0 and 1 use the
        // current segment (rising and falling root); modes 2 and 3 use the rebound after landing,
        // starting at z = 1 and shifted by flightTime.
        if (arcMode < 2) {
            vz = velZ;
            z0 = this.serveZ;
            t0 = 0;
        } else {
            vz = bounceVelZ();
            z0 = 1;
            t0 = flightTime;
        }
        int root = arcMode % 2 == 0 ? -1 : 1;
        int result;
        try {
            // With vz 2000, z0 600 and height 0: isqrt(4000000 + 4800000) = 2966, so the falling
            // root is (2000 + 2966) / 4 = 1241 ms.
            result = t0 + (vz + root * GameCanvas.isqrt(vz * vz + 8000 * (z0 - height))) / 4;
        } catch (ArithmeticException e) {
            // Any arithmetic failure in the square root or sum gives 0.
            result = 0;
        }
        return result;
    }

    public final void fillTrajectory(int from, int to, int[] out) {
        // Writes 20 times, five per mode 0 to 3. The height walks from `from` to `to` in quarter
        // steps, reversing after every fifth entry, so the modes see the heights up, down, up,
        // down.
        int step = (to - from) / 4;
        int height = from;
        for (int i = 0; i < 20; i++) {
            out[i] = timeAtHeight(height, i / 5);
            if (i != 4 && i != 9 && i != 14) {
                height += step;
            } else {
                step *= -1;
            }
        }
    }

    public final int dampSpeed(int value) {
        // Percentage scaling: velX 1000 on a court with speedFactor 40 becomes 400.
        return value * speedFactor / 100;
    }

    public final int bounceVelZ() {
        // 4 * flightTime - velZ is the downward speed at landing, which is then scaled by the
        // court's bounce percent, with at least 1 so the ball always rises again.
        return Math.max(1, (4 * flightTime - velZ) * bounceFactor / 100);
    }

    public final void bounce() {
        // The landing point becomes the start of a new segment with damped speeds; the caller
        // resets stateStart first so that segment time starts at 0.
        serveX = landX;
        serveY = landY;
        serveZ = 1;
        velX = dampSpeed(velX);
        velY = dampSpeed(velY);
        velZ = bounceVelZ();
        flightTime = landingTime();
        landX = ballXAt(flightTime);
        landY = ballYAt(flightTime);
        bounces++;
    }

    public final void launchBall(int serveX, int serveY, int serveZ, int elevation, int targetX, int targetY,
            int maxSpeed, long swingStart) {
        // The horizontal target only sets the direction; the search fits the speed to the target's
        // y and the angle to clear the net.
        bounces = 0;
        this.serveX = serveX;
        this.serveY = serveY;
        this.serveZ = serveZ;
        launchAngle = canvas.atan2Degrees(targetY - this.serveY, targetX - this.serveX);
        // Starts 5 degrees under the requested elevation so that the first step lands at elevation
        // - 3.
        angle = elevation - 5;
        do {
            int low = 1;
            int high = maxSpeed;
            // Each pass tries a 2-degree steeper angle.
            angle += angle < 360 ? 2 : 5;
            if (angle >= 360) {
                angle -= 360;
            }
            // bisect the launch speed so that the ball lands at the target depth
            for (int step = 0; step < 12; step++) {
                // Twelve halvings between 1 and maxSpeed bring the speed within maxSpeed / 4096 of
                // the value that lands at targetY.
                int mid = (low + high) / 2;
                speed = canvas.cos(angle) * mid / 100;
                velZ = canvas.sin(angle) * mid / 100;
                velX = canvas.sin(launchAngle) * speed / 100;
                velY = canvas.cos(launchAngle) * speed / 100;
                flightTime = landingTime();
                landX = ballXAt(flightTime);
                landY = ballYAt(flightTime);
                // Equal signs mean the landing is past the target, measured from the hitter's
                // side, so the upper bound drops; otherwise the lower bound rises.
                if (GameCanvas.sign(this.serveY) == GameCanvas.sign(targetY - landY)) {
                    high = mid;
                } else {
                    low = mid;
                }
            }
            // raise the angle until the ball is high enough where it crosses the net line
        } while (ballZAt(velY == 0 ? 100000 : -(1000 * this.serveY) / velY) < 300);
        // Only the final angle's speeds and landing point remain in the fields.
        this.swingStart = swingStart;
    }

    public final void serveBall(long t) {
        server.setState(3, t);
        int aim = server.getAim();
        // Power exactly 100 gives bit 0x40000, under 70 gives 0x10000, and anything between gives
        // 0x20000.
        server.setShotFlags(power == 100 ? 262144 : power < 70 ? 65536 : 131072);
        int elevation = Player.shotAngle(server.shotFlags & ~0xffff, 3);
        // The serve starts 1000 units up from the server's position, aimed at the chosen key's
        // box, with 25 percent more top speed than a rally shot.
        launchBall(server.posX, server.posY, 1000, elevation, aimTargetX(aim), aimTargetY(aim), server.maxSpeed * 5 / 4, t);
        receiver.setState(4, t);
    }

    public final void startToss(long swingStart) {
        // The toss starts at 600 with an upward speed of 2000: it lands after 1241 ms, and
        // tossTime is (2000 + 2000) / 4 / 2 = 500 ms, the peak.
        serveZ = 600;
        angle = 90;
        velZ = 2000;
        flightTime = timeAtHeight(0, 1);
        tossTime = timeAtHeight(serveZ, 1) / 2;
        this.swingStart = swingStart;
    }

    public final void swapServer() {
        // Called after each return so that server always names the last hitter.
        Player previous = this.server;
        this.server = receiver;
        receiver = previous;
    }

    public final int aimTargetX(int key) {
        // Columns across the far side from the hitter: key 6 from serveX < 0 gives +((5 % 3) * 400
        // + 400) = +1200.
        return -GameCanvas.sign(serveX) * ((key - 1) % 3 * 400 + 400);
    }

    public final int aimTargetY(int key) {
        // Rows on the other side from the hitter: keys 1 to 3 give 1200, 4 to 6 give 1600, 7 to 9
        // give 2000 units deep.
        return -GameCanvas.sign(serveY) * ((key - 1) / 3 * 400 + 1200);
    }

    public static int keyColumnX(int key) {
        // Columns map to -1000, 0 and 1000.
        return ((key - 1) % 3 - 1) * 1000;
    }

    public static int keyRowY(int key) {
        // Rows map to depths 600, 2000 and 3400.
        return (key - 1) / 3 * 1400 + 600;
    }

    // Maps a numpad key to the court layout for the player's side
    public static int mirrorKey(int key, int side, boolean swapColumns) {
        // On side < 0 the rows are flipped (1 to 3 swap with 7 to 9); with swapColumns the left
        // and right columns are swapped. Example: side -1, key 2 gives 8; key 7 with the swap
        // gives 9.
        if (side < 0) {
            if (key < 4) {
                key += 6;
            } else if (key > 6) {
                key -= 6;
            }
        }
        if (swapColumns) {
            if ((key - 1) % 3 == 0) {
                key += 2;
            } else if (key % 3 == 0) {
                key -= 2;
            }
        }
        return key;
    }

    public final int reactionShot(int reflex, int delay) {
        // Tier 1 allows the longest time. With reflex 7 at tier 1, limit = 3 * 100 * 7 / 70 = 30:
        // a delay under 30 ms gives 0x10000, under 90 ms gives 0x20000, and longer gives 0x40000.
        int limit = (4 - this.tier) * 100 * reflex / 70;
        if (delay < limit) {
            return 65536;
        }
        if (delay < limit * 3) {
            return 131072;
        }
        return 262144;
    }

    public final int distanceToBall(Player p) {
        // Distance uses the racket side: 300 units left or right of the body unless the shot type
        // is 3. It is measured as |dx| + |dy|.
        int x = p.posX;
        if (p.getShotType() != 3) {
            x += p.isLeftSide ? -300 : 300;
        }
        return Math.abs(ballX - x) + Math.abs(ballY - p.posY);
    }

    public final boolean canReturn(long t) {
        // The human can hit only while in state 5, near the ball (under 500) or before the
        // receiver's event time, with the ball on the human's half, and before a second bounce, or
        // before any bounce when the shot in flight was a fault.
        if (playerTwo.state == 5 && (distanceToBall(receiver) < 500 || t < receiver.eventTime)
                && GameCanvas.sign(ballY) == GameCanvas.sign(playerTwo.posY) && (bounces < 2 && !fault || bounces < 1)) {
            return true;
        }
        return false;
    }

    public final int humanShotFor(int distance) {
        // The shot is better the closer the player is: with accuracy 50 at tier 2 the limit is
        // 350, so 200 gives 0x40000, 600 gives 0x20000, and 800 gives 0x10000.
        int limit = playerTwo.accuracy * (this.tier == 1 ? 10 : this.tier == 2 ? 7 : 4);
        if (distance < limit) {
            return 262144;
        }
        if (distance < limit * 2) {
            return 131072;
        }
        return 65536;
    }

    public final void returnBall(long t) {
        int shotType = receiver.getShotType();
        int aim = receiver.getAim();
        // Only the upper bits from 0x10000 up decide the shot quality; the lower 16 bits are
        // masked off.
        int flags = receiver.shotFlags & ~0xffff;
        int elevation = Player.shotAngle(flags, shotType);
        int targetX = keyColumnX(aim);
        int targetY = keyRowY(aim);
        fault = false;
        if (flags == 65536) {
            // a weak shot is scattered at random and may land out
            targetX += (canvas.random(2) == 0 ? 1 : -1) * 850;
            int shift;
            // A negative shift on a near-row aim (keys 1 to 3) pushes x further out instead of
            // moving y.
            if ((shift = (canvas.random(2) == 0 ? 1 : -1) * 750) < 0 && aim <= 3) {
                if (targetX < 1350 && targetX > -1350) {
                    targetX += 850 * GameCanvas.sign(targetX);
                }
            } else {
                targetY += shift;
            }
            // Worked examples: aim 8 (0, 3400) shifted by +750 reaches 4150 > 3900, a fault; aim 4
            // at -1000 moved by -850 reaches -1850 < -1350, a fault.
            if (targetY > 3900 || targetX < -1350 || targetX > 1350) {
                fault = true;
            }
        }
        // The new flight starts at the ball's current position, toward the receiver's opposite
        // half; shot type 3 triples the top speed.
        launchBall(ballX, ballY, ballZ, elevation, targetX, -receiver.side * targetY,
                receiver.maxSpeed * (shotType == 3 ? 3 : 1), t);
        server.setState(4, t);
        receiver.setState(3, t);
        // After the swap, the hitter is server and the opponent receiver.
        swapServer();
        serveCount++;
    }

    public final void updateCamera() {
        // The camera follows a mix weighted twice toward the receiver: server + 2 * receiver +
        // shadow, over 4. During the change of ends it centers between the players, and in state 6
        // it centers on the player losing the point.
        int span = cellSize + this.cellStep;
        int limit = this.cellStep;
        int offsetX;
        int offsetY;
        if (state == 10) {
            offsetX = -(server.screenX + receiver.screenX) / 2;
            offsetY = -(server.screenY + receiver.screenY) / 2;
        } else if (state == 6) {
            Player focus;
            offsetX = -(focus = fault ? server : receiver).screenX;
            offsetY = -focus.screenY + 24;
        } else {
            offsetX = -(server.screenX + receiver.screenX * 2 + shadowX) / 4;
            offsetY = -(server.screenY - 36 + receiver.screenY * 2 + shadowY) / 4;
        }
        int targetX = offsetX + canvas.centerX;
        int targetY = offsetY + canvas.centerY;
        // Moves 10 percent of the way to the target each frame, using the players' positions from
        // the previous frame.
        cameraX = blend(prevCameraX, targetX, 10);
        cameraY = blend(prevCameraY, targetY, 10);
        // Clamped so that the field's span covers the screen: never past cellStep on the top-left
        // and never short of the right and bottom edges.
        if (cameraX + span < canvas.width) {
            cameraX = canvas.width - span;
        }
        if (cameraY + span < canvas.height) {
            cameraY = canvas.height - span;
        }
        if (cameraX > limit) {
            cameraX = limit;
        }
        if (cameraY > limit) {
            cameraY = limit;
        }
        prevCameraX = cameraX;
        prevCameraY = cameraY;
    }

    public static boolean isGameWon(Player p) {
        // More than three points and ahead by any amount counts as a won game for display.
        if (p.points > 3 && p.points > p.opponent.points) {
            return true;
        }
        return false;
    }

    public final void switchSides() {
        // Flipping both sides swaps which player is drawn first; the side-dependent images are
        // reloaded.
        playerTwo.side *= -1;
        playerOne.side *= -1;
        if (playerOne.side < 0) {
            farPlayer = playerOne;
            nearPlayer = playerTwo;
        } else {
            nearPlayer = playerOne;
            farPlayer = playerTwo;
        }
        updatePlayerImages();
    }

    public final void startSideChange(long t) {
        showMessage(texts.get(20), t);
        // Both players are sent running toward x -2000 at opposite y positions, crossing over
        // during state 10.
        nearPlayer.aimAt(-2000, 300);
        farPlayer.aimAt(-2000, -300);
        nearPlayer.stateStartTime = t;
        farPlayer.stateStartTime = t;
        nearPlayer.state = 4;
        farPlayer.state = 4;
    }

    public static boolean hasAdvantage(Player p) {
        // True for a player with at least three points who is ahead; it chooses the message shown
        // before the next point.
        if (p.points > 2 && p.points - p.opponent.points > 0) {
            return true;
        }
        return false;
    }

    // Awards the point; returns false when it wins the game
    public final boolean scorePoint() {
        Player winner;
        Player loser;
        // The point goes to the last hitter unless that hit was a fault.
        if (fault) {
            winner = this.receiver;
            loser = this.server;
        } else {
            winner = this.server;
            loser = this.receiver;
        }
        winner.setShotFlags(65536);
        loser.setShotFlags(65536);
        winner.points++;
        loser.shotFlags = 0;
        // A game needs four points and a two-point lead: 4 to 3 goes on, 5 to 3 wins and resets
        // both players' points.
        if (winner.points > 3 && winner.points - loser.points > 1) {
            winner.points = 0;
            loser.points = 0;
            winner.games++;
            // Points to the box the new game fills: 1 or 2 on side 1, else 3 or 4.
            highlightSet = winner.games + (winner.side == 1 ? 0 : 2);
            return false;
        }
        highlightSet = -1;
        return true;
    }

    public final void awardCup() {
        // The cup image replaces the opponent's large portrait; the flag index matches
        // hasCup(tier, court - 1).
        loadPicture(31, "cup");
        saveData[tier * 4 + court - 1] = 1;
    }

    public final boolean tournamentWon() {
        // Null before a player is chosen, when no tournament can be won.
        if (playerTwo == null) {
            return false;
        }
        if (tournamentMode && currentRound() == 2 && playerTwo.games == 2) {
            return true;
        }
        return false;
    }

    // Advances the match; returns false when it is over
    public final boolean updateGame(long t) {
        // States: 0 versus screen, 1 short wait, 2 waiting for the serve, 3 toss, 5 ball in
        // flight, 6 missed-point message, 7 special-shot scene, 8 point score, 9 game score, 10
        // change of ends, 11 match end, 12 wait for exit. Several steps can happen in one call
        // since the checks follow each other.
        boolean returnDue = false;
        boolean nextGame = false;
        if (state == 0 && (t - stateStart > 6000L || isRightSoftKey() || checkKey(5, true))) {
            setState(1, t);
            showMessage(texts.get(33), t);
        }
        if (state == 1 && t - stateStart > 3000L) {
            setState(2, t);
        }
        if (state == 2) {
            serveCount = 0;
            power = -1;
            int digit = pressedDigit();
            // The computer serves after 500 ms; the human serves by pressing a digit, which also
            // sets the aim.
            if (server == playerOne && t - stateStart > 500L || server == playerTwo && digit != -1) {
                if (server == playerTwo) {
                    power = powerOscillation(t);
                    // Power near the top snaps to 100: above 88 at tier 1, above 94 at tier 3.
                    if (power > 85 + this.tier * 3) {
                        power = 100;
                    }
                    server.setAim(mirrorKey(digit, server.side, serveX > 0));
                } else {
                    // Computer power is 100 at tier 3 and otherwise lowered by up to (3 - tier) *
                    // 29.
                    power = 100 - (3 - this.tier) * canvas.random(30);
                }
                setState(3, t);
                startToss(t);
            }
        }
        if (state == 3 && t - stateStart > tossTime) {
            serveBall(t);
            setState(5, t);
        }
        if (state == 5) {
            // On landing the ball bounces; at the third ground contact (bounces already 2) the
            // rally ends, scored at once if the receiver never swung and the shot was good,
            // otherwise after a 3-second message.
            if (t - stateStart > flightTime) {
                if (bounces > 1) {
                    if (!fault && receiver.getShotType() == 0) {
                        setState(scorePoint() ? 8 : 9, t);
                    } else {
                        setState(6, t);
                        showMessage(texts.get(fault ? 41 : 42), t);
                    }
                } else {
                    setState(5, t);
                    bounce();
                }
            }
            int untilReady = (int) (receiver.eventTime - t);
            // The computer receiver swings once its event time has passed, with a quality from its
            // reaction time.
            if (receiver == playerOne) {
                if (receiver.getShotType() != 0 && untilReady < 0) {
                    receiver.setShotFlags(reactionShot(playerOne.accuracy, (int) (t - receiver.stateStartTime)));
                    returnDue = true;
                }
            } else if (receiver.getAim() == 0) {
                int digit;
                // The human receiver picks an aim with a digit while canReturn holds; keys 1 to 3
                // also start a hold on the player.
                if (canReturn(t) && (digit = pressedDigit()) != -1) {
                    int key = mirrorKey(digit, receiver.side, false);
                    receiver.setAim(key);
                    receiver.setShotFlags(receiver.getShotType() == 3 ? 262144 : humanShotFor(distanceToBall(receiver)));
                    if (key < 4) {
                        receiver.beginHold();
                    }
                }
            } else if (untilReady < 0) {
                returnDue = true;
            }
        }
        if (state == 6 && t - stateStart > 3000L) {
            setState(scorePoint() ? 8 : 9, t);
        }
        if (state == 7 && t - stateStart > 3500L) {
            returnDue = true;
        }
        if (returnDue) {
            // A receiver whose shot count is 8 first gets the 3.5-second special-shot scene;
            // returnDue is raised again when that scene ends, and state 7 then lets the return
            // through.
            if (state != 7 && receiver.getShotFlags() == 8) {
                server.setShotFlags(65536);
                setState(7, t);
            } else {
                setState(5, t);
                returnBall(t);
            }
        }
        if (state == 8 && t - stateStart > 3000L) {
            nextGame = true;
        }
        if (state == 9 && t - stateStart > 6000L) {
            // After an odd total of games the players change ends; a player with two games ends
            // the match, playing sound 3 for a human win and sound 4 otherwise.
            if (playerTwo.games != 2 && playerOne.games != 2) {
                if ((playerOne.games + playerTwo.games) % 2 == 1) {
                    startSideChange(t);
                    setState(10, t);
                } else {
                    nextGame = true;
                }
            } else {
                if (tournamentWon()) {
                    awardCup();
                }
                PlaySound(playerTwo.games == 2 ? 3 : 4, 1);
                setState(11, canvas.getGameTime());
            }
        }
        if (state == 10 && t - stateStart > 6000L) {
            switchSides();
            nextGame = true;
        }
        if (nextGame) {
            // Either player with an advantage gets a named message and the 3-second wait of state
            // 1 before the serve.
            if (!hasAdvantage(playerTwo) && !hasAdvantage(playerOne)) {
                setState(2, t);
            } else {
                Player leader = hasAdvantage(playerTwo) ? playerTwo : playerOne;
                showMessage(texts.get(leader.games == 0 ? 34 : 35) + " " + playerNames[leader.playerIndex], t);
                setState(1, t);
            }
            // Roles and the ball are reset for the next serve in every case.
            startRally(t);
        }
        if (state == 11 && t - stateStart > 10000L) {
            if (tournamentWon()) {
                clearTournament();
                tournamentMode = false;
            }
            return false;
        }
        int elapsed;
        // Exits after 6 s with the right soft key, or by itself after 18 s.
        if (state == 12 && ((elapsed = (int) (t - stateStart)) > 6000 && isRightSoftKey() || elapsed > 18000)) {
            return false;
        }
        // The ball position follows its flight only in the early states; later states leave it
        // where it ended.
        if (state <= 5) {
            updateBall(t);
        }
        playerTwo.update(t);
        playerOne.update(t);
        updateCamera();
        return true;
    }

    public final void resetScores() {
        playerOne.points = 0;
        playerTwo.points = 0;
        playerOne.games = 0;
        playerTwo.games = 0;
    }

    public final void setupMatch() {
        int opponent;
        if (tournamentMode) {
            // In a tournament the opponent is the other seat of the human's pair in the current
            // round, and stays -1 if the human has no seat there.
            int round = currentRound();
            opponent = -1;
            for (int i = 0; i < roundSize(round); i += 2) {
                int first = getBracket(round, i);
                int second = getBracket(round, i + 1);
                if (first == playerTwo.playerIndex) {
                    opponent = second;
                }
                if (second == playerTwo.playerIndex) {
                    opponent = first;
                }
            }
        } else {
            // A quick match picks any other of the eight players at random.
            while ((opponent = canvas.random(8)) == playerTwo.playerIndex) {
            }
        }
        playerOne = new Player(opponent, true, this);
        playerOne.opponent = playerTwo;
        playerTwo.opponent = playerOne;
        server = playerOne;
        receiver = playerTwo;
        nearPlayer = playerOne;
        farPlayer = playerTwo;
        // Court physics: court 1 keeps 70 percent rebound and 40 percent speed, court 2 65 and 50,
        // court 3 60 and 60. Any other value keeps the earlier factors.
        switch (court) {
            case 1:
                bounceFactor = 70;
                speedFactor = 40;
                return;
            case 2:
                bounceFactor = 65;
                speedFactor = 50;
                return;
            case 3:
                bounceFactor = 60;
                speedFactor = 60;
                break;
            default:
                break;
        }
    }

    public final void startRally(long t) {
        // The human serves when the total of games is even, so the serve alternates each game.
        boolean humanServes = (playerOne.games + playerTwo.games) % 2 == 0;
        server = humanServes ? playerTwo : playerOne;
        receiver = humanServes ? playerOne : playerTwo;
        server.setState(1, t);
        receiver.setState(2, t);
        // The ball rests at the server's position, 300 units up, with no speed, until the toss.
        serveX = server.posX;
        serveY = server.posY;
        serveZ = 300;
        ballX = serveX;
        ballY = serveY;
        ballZ = serveZ;
        landX = serveX;
        landY = serveY;
        velX = 0;
        velY = 0;
        speed = 0;
        velZ = 0;
        angle = 0;
        fault = false;
    }

    private boolean playMatch() throws GameException {
        // The opponent is set up before loading because loadFieldImages loads images by the chosen
        // players' indices and the court.
        setupMatch();
        unloadImages();
        loadFieldImages();
        long start = canvas.getGameTime();
        resetScores();
        startRally(start);
        PlaySound(2, 1);
        setState(0, start);
        cameraX = 0;
        cameraY = 0;
        while (true) {
            Thread.yield();
            if (!updateGame(canvas.getGameTime())) {
                // The result is taken before playerOne is cleared; a won match means two games for
                // the human.
                boolean won = playerTwo.games == 2;
                playerOne = null;
                return won;
            }
            try {
                UpdateScreen();
            } catch (NullPointerException e) {
            }
        }
    }

    private boolean runMatch() {
        canvas.inMenu = false;
        // The menu music stops before the match and is reloaded with the menu images afterward.
        sound.stop(1);
        boolean won;
        try {
            won = playMatch();
        } catch (GameException e) {
            // Leaving through the pause menu ends up here as a lost match.
            releaseImages();
            canvas.init(this);
            won = false;
        }
        message = "";
        canvas.inMenu = true;
        // Match images are dropped and the menu images restored, with the settings saved in
        // between.
        releaseImages();
        saveSettings();
        loadGameImages();
        selectedItem = 0;
        progress = 0;
        state = -1;
        return won;
    }

    public final void drawMenuItems(int y, int spacing, int percent) {
        for (int i = 0; i < menuCount; i++) {
            // Unselected items get flag 4 (the grey frame); the selected one gets flag 8
            // (indented).
            drawMenuText(3, menu_item[i], y + i * spacing, percent, 1 | (i != selectedItem ? 4 : 8));
        }
    }

    // End index of the line that starts at start and fits into maxWidth
    private int findLineBreak(String s, int start, int maxWidth) {
        int length = s.length();
        // The first 10 characters are taken without measuring; when the string ends before the
        // width is reached, the rest of the string fits.
        int pos = start + 10;
        int lastSpace = -1;
        String part;
        do {
            if (pos >= length) {
                return length;
            }
            // A space not at the start becomes a break candidate; the break goes just after the
            // space unless it is within the last two characters.
            if (s.charAt(pos) == ' ' && pos != start) {
                lastSpace = pos;
                if (pos < s.length() - 2) {
                    lastSpace++;
                }
            }
            pos++;
            part = s.substring(start, pos);
        } while (canvas.textWidth(part, letterSpacing) < maxWidth);
        // When the first too-wide prefix contained a space, the line breaks there; otherwise it is
        // cut at the longest prefix that fits, one character at a time.
        if (lastSpace >= 0) {
            return lastSpace;
        }
        int end = start;
        int prevEnd;
        String head;
        do {
            prevEnd = end;
            end++;
            head = s.substring(start, end);
        } while (canvas.measureText(head) < maxWidth);
        return prevEnd;
    }

    public final void drawTextLines() {
        // The menu music restarts here only outside a match and when nothing is playing.
        if (state == -1 && !sound.anyPlaying()) {
            playIntroSound();
        }
        canvas.fillRect(0, 0, canvas.width, canvas.height, 4830116);
        int lineHeight = canvas.lineHeight + 2;
        for (int i = 0; i < wrappedLines.length; i++) {
            int y;
            // Fully visible lines are always drawn; partly visible ones only when the canvas does
            // not require full lines.
            if ((y = i * lineHeight - scrollPos) >= 0 && y < canvas.height - lineHeight
                    || !GameCanvas.fullLinesOnly && y > -lineHeight && y < canvas.height) {
                canvas.drawText(wrappedLines[i], 5, y, Graphics.TOP | Graphics.LEFT, letterSpacing);
            }
        }
        drawSoftKeys(null, texts.get(12), 100, 0);
        canvas.setColor(255);
    }

    public final void showTextFile(String path, boolean scrollable, boolean appendVersion) throws GameException {
        if (!canvas.resourceExists(path)) {
            return;
        }
        String[] lines = texts.loadLines(path);
        if (appendVersion) {
            // The sixth line of the file gets the application's version property appended, so the
            // file must have at least six lines.
            lines[5] = lines[5] + getAppProperty("MIDlet-Version");
        }
        canvas.setFont(3);
        wrappedLines = new String[1];
        // first pass counts the wrapped lines, second pass fills them
        for (int pass = 0; pass < 2; pass++) {
            int count = 0;
            for (int line = 0; line < lines.length; line++) {
                int pos = 0;
                do {
                    // Lines are broken 10 pixels narrower than the screen to match the 5-pixel
                    // left margin.
                    int end = findLineBreak(lines[line], pos, canvas.width - 10);
                    if (pass > 0) {
                        wrappedLines[count] = lines[line].substring(pos, end);
                    }
                    pos = end;
                    count++;
                } while (pos < lines[line].length());
            }
            if (pass == 0) {
                wrappedLines = null;
                // The first pass only counts lines, so the array can be sized before the second
                // pass fills it.
                wrappedLines = new String[count];
            }
        }
        int lineHeight = canvas.lineHeight + 2;
        int pageHeight = canvas.height / lineHeight * lineHeight;
        long start = canvas.getGameTime();
        // Scrolling stops 30 pixels past the point where the last line reaches the bottom.
        int maxScroll = wrappedLines.length * lineHeight - canvas.height + 30;
        int baseScroll = 0;
        int autoScroll = scrollable ? 0 : 1;
        scrollPos = -1;
        UpdateScreen();
        do {
            long now = canvas.getGameTime();
            int previous = scrollPos;
            // Files that cannot be paged scroll by themselves at one line per 800 ms; with
            // 12-pixel lines that is 15 pixels per second.
            scrollPos = (int) (autoScroll * (now - start) * lineHeight / 800) + baseScroll;
            // At either limit the position is clamped and automatic scrolling stops.
            if (scrollPos < 0 || scrollPos > maxScroll) {
                if (scrollPos > maxScroll) {
                    scrollPos = maxScroll;
                }
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                autoScroll = 0;
                start = now;
                baseScroll = scrollPos;
            }
            if (scrollable) {
                // Down and up jump a whole page by moving the base offset.
                if (checkKey(4, true)) {
                    start = now;
                    baseScroll = scrollPos + pageHeight;
                }
                if (checkKey(3, true)) {
                    start = now;
                    baseScroll = scrollPos - pageHeight;
                }
            }
            // The screen is redrawn only when the scroll position changes.
            if (previous != scrollPos) {
                UpdateScreen();
            }
            Thread.yield();
        } while (!checkKey(5, true) && !isLeftSoftKey() && !isRightSoftKey());
        wrappedLines = null;
        System.gc();
    }

    public final void showAbout() throws GameException {
        // For language 1 this opens "/about01.txt".
        showTextFile("/about" + twoDigits(langIndex) + ".txt", true, true);
    }

    public final void showHelp() throws GameException {
        showTextFile("/help" + twoDigits(langIndex) + ".txt", true, false);
    }

    public final void drawTitle(String text, int y, int percent) {
        // The frame slides down from above the screen to y as percent goes from 0 to 100.
        int top = blend(-menuCenterY * 2, y, percent);
        canvas.setFullClip();
        canvas.drawBob(1, canvas.centerX - menuCenterX, top, 0);
        canvas.setFont(3);
        top += 2;
        canvas.drawTextAt(text, canvas.centerX, top, Graphics.TOP | Graphics.HCENTER);
    }

    public final int runLanguageMenu() throws GameException {
        long start = canvas.getGameTime();
        // Blocks until fire or the right soft key; the result is 1-based.
        while (!checkKey(5, true) && !isRightSoftKey()) {
            updateSlide(start);
            UpdateScreen();
            navigateMenu();
        }
        return selectedItem + 1;
    }

    public int blend(int from, int to, int percent) {
        // Integer mix: blend(-60, 10, 50) = (-3000 + 500) / 100 = -25.
        return (from * (100 - percent) + to * percent) / 100;
    }

    // flags: 1 = slide in from the left, 4 = grey frame, 8 = selected
    public final void drawMenuText(int font, String text, int y, int percent, int flags) {
        canvas.setFont(font);
        // Flag 1 slides the text in from the left to x = 1, otherwise in from the right to the
        // right edge; flag 4 draws the grey frame from slot 2, and flag 8 indents by 10 pixels.
        int indent = (flags & 8) != 0 ? 10 : 0;
        int textWidth = canvas.measureText(text);
        int x;
        int frameOffset;
        if ((flags & 1) != 0) {
            x = blend(-textWidth - indent - 3, 1, percent) + indent;
            // Puts the frame's right edge 3 pixels after the text end, since the frame is
            // menuCenterX * 2 wide.
            frameOffset = 3 + (textWidth - menuCenterX * 2);
        } else {
            x = blend(canvas.width + 3 + indent, canvas.width - textWidth, percent) - indent;
            frameOffset = -3;
        }
        canvas.setFullClip();
        canvas.drawBob(1 + ((flags & 4) != 0 ? 1 : 0), x + frameOffset, y, 0);
        y += 2;
        canvas.drawTextAt(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawSoftKeys(String left, String right, int percent, int flags) {
        // Soft key labels sit 8 pixels above the bottom: the left one slides in from the left and
        // the right one from the right.
        int y = canvas.height - 8;
        if (left != null) {
            drawMenuText(3, left, y, percent, 1 | flags);
        }
        if (right != null) {
            drawMenuText(3, right, y, percent, flags);
        }
    }

    public final boolean isRightSoftKey() {
        // Key code -22 is read as the right soft key here and -21 as the left.
        return canvas.consumeKey(-22);
    }

    public final boolean isLeftSoftKey() {
        return canvas.consumeKey(-21);
    }

    // Scrolling tiled background
    public final void drawBackground(long t) {
        canvas.setFullClip();
        // 75 by 50 tiles, shifted one pixel up and left every 75 ms.
        int startX = -(int) (t / 75L % 75);
        int startY = -(int) (t / 75L % 50);
        for (int x = startX; x < canvas.width; x += 75) {
            for (int y = startY; y < canvas.height; y += 50) {
                canvas.drawBob(13, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void drawIntro(long t) {
        // The intro image rises into view, the title image slides in after 2 s, and the prompt
        // after 4 s. It blinks from 5 s, slower once the secret is unlocked, when text 24 replaces
        // 25.
        int elapsed = (int) (t - sceneStart);
        canvas.setFullClip();
        canvas.fillRect(0, 0, canvas.width, canvas.height, -16488742);
        int y = canvas.height - Math.min(introHeight, elapsed / 10);
        canvas.drawBob(5, canvas.centerX, y, Graphics.TOP | Graphics.HCENTER);
        elapsed -= 2000;
        if (elapsed < 0) {
            return;
        }
        canvas.setFullClip();
        drawTitleImage(Math.min(100, elapsed / 10));
        elapsed -= 2000;
        if (elapsed < 0) {
            return;
        }
        int flags = 1 | (elapsed > 1000
                && canvas.getGameTime() / (secretUnlocked ? 2000 : 1000) % 2L == 0L ? 4 : 0);
        drawMenuText(3, texts.get(secretUnlocked ? 24 : 25), canvas.centerY * 3 / 2 - introIndex,
                Math.min(100, elapsed / 10), flags);
    }

    public final void drawConfirm() {
        int y = canvas.centerY / 4;
        if (!subtitle.equals("")) {
            drawTitle(subtitle, y + 10, progress);
        }
        drawTitle(title, y, progress);
        drawMenuItems(canvas.centerY, 10, progress);
        // The left soft key is left out when the title is text 28, matching confirm, which ignores
        // it then.
        drawSoftKeys(texts.get(28).equals(title) ? null : texts.get(12), texts.get(11), 100, 0);
    }

    public final void drawTitleImage(int percent) {
        Image image;
        if ((image = canvas.bobImages[3]) != null) {
            int y = blend(-image.getHeight(), 0, percent);
            canvas.drawBob(3, canvas.width, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void drawPlayerIcon(int index, int x, int y) {
        if (index >= 0 && index < 8) {
            // A locked player shows the slot-40 portrait instead of its own.
            drawPortrait(32 + (menu_item[index].equals(texts.get(23)) ? 8 : index), x, y, false, false);
        }
    }

    public final void drawPlayerStrip(int y, int selected, int offset) {
        // Icons are 26 pixels wide and spaced so that eight span the width. The selected one is
        // raised 10 pixels, and during a slide it and its neighbour are offset by the slide
        // percentage.
        int step = (canvas.width - 26 - 1) / 7 + 1;
        int x = selected * step - (26 - step) * offset / 100;
        int lift = Math.abs(offset) / 10;
        drawPlayerIcon(selected, x, y - 10 + lift);
        if (offset < 0) {
            drawPlayerIcon(selected - 1, x - 26 + 1, y - lift);
        }
        if (offset > 0) {
            drawPlayerIcon(selected + 1, x + 26 - 1, y - lift);
        }
        int leftX = selected * step - 26 + 1;
        for (int i = selected - 1; i >= 0; i--) {
            if (offset >= 0 || i != selected - 1) {
                drawPlayerIcon(i, leftX, y);
            }
            leftX -= step;
        }
        int rightX = selected * step + 26 - 1;
        for (int i = selected + 1; i < 8; i++) {
            if (offset <= 0 || i != selected + 1) {
                drawPlayerIcon(i, rightX, y);
            }
            rightX += step;
        }
    }

    public final void drawBannerStrip(long t) {
        if (!canvas.hasBob(42)) {
            return;
        }
        int period = bannerHeight + 16;
        int inset = Math.min(20, bannerOffset / 2);
        int shift;
        // One column of the banner image scrolls up on the right and another down on the left, one
        // pixel every 20 ms, each moving in by up to 20 pixels as bannerOffset grows.
        for (int y = -(shift = (int) (t / 20L % period)); y < canvas.height; y += period) {
            canvas.drawBob(42, canvas.width - inset, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int y = canvas.height + shift; y > 0; y -= period) {
            canvas.drawBob(42, inset - 20, y - period, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static String gradeLetter(int value) {
        // Grades 1 to 5 map to E to A; anything else, including the 0 used for locked players,
        // shows " ? ".
        switch (value) {
            case 1:
                return " E ";
            case 2:
                return " D ";
            case 3:
                return " C ";
            case 4:
                return " B ";
            case 5:
                return " A ";
            default:
                return " ? ";
        }
    }

    public final void drawPlayerSelect(long t) {
        canvas.setFullClip();
        int stripY = canvas.height - 26 - 8;
        drawBannerStrip(t);
        drawSlidingPortrait(30, bannerOffset, Math.max(110, stripY));
        drawPlayerStrip(blend(canvas.height, stripY, progress), selectedItem, slideOffset);
        drawHeader(texts.get(43));
        for (int i = 0; i < 4; i++) {
            // Locked players get grade 0 in every row, so their statistics stay hidden.
            byte grade = selectedItem == 3 && !isPlayer4Unlocked() || selectedItem == 7 && !isPlayer8Unlocked()
                    ? 0 : playerStats[selectedItem][i];
            drawMenuText(3, texts.get(44 + i) + gradeLetter(grade), -1 + 8 * i, Math.min(100, bannerOffset), 2);
        }
        drawSoftKeys(texts.get(12), texts.get(11), 100, 0);
    }

    public final void drawSimpleMenu() {
        boolean noTexts = texts == null;
        if (!canvas.fontsLoaded) {
            return;
        }
        if (!noTexts && canvas.width <= canvas.height) {
            drawTitleImage(100);
        }
        int listHeight;
        // The list starts at mid-screen when it fits in the lower half, else high enough to end at
        // the bottom; screens 120 pixels high or less start it at the top.
        int y = (listHeight = 10 * (menuCount + 2)) < canvas.centerY ? canvas.centerY : canvas.height - listHeight;
        drawMenuItems(canvas.height > 120 ? y : 0, 10, progress);
        drawSoftKeys(null, noTexts ? "OK" : texts.get(11), 100, 0);
    }

    public final void setBracket(int round, int index, int value) {
        // Round 0 seats live at bytes 24 to 31, round 1 at 20 to 23, and any later round at 18 and
        // 19.
        if (round == 0) {
            saveData[24 + index] = (byte) value;
            return;
        }
        if (round == 1) {
            saveData[20 + index] = (byte) value;
            return;
        }
        saveData[18 + index] = (byte) value;
    }

    public final int getBracket(int round, int index) {
        if (round == 0) {
            return saveData[24 + index];
        }
        if (round == 1) {
            return saveData[20 + index];
        }
        return saveData[18 + index];
    }

    public final void drawPlayerRow(int x, int y, int first, int second, boolean selected) {
        // Seat value 127 draws an empty frame; the human's portrait gets the highlighted frame.
        drawPortrait(32 + first, x, y, first == 127, first == playerTwo.playerIndex);
        drawPortrait(32 + second, x + 32, y, second == 127, second == playerTwo.playerIndex);
        canvas.drawBobTiled(14, x + 20, y + 4, selected ? 1 : 0, 16, 0);
    }

    public final int bracketX(int round) {
        // Columns at x = 8, 80 and 152 for rounds 0, 1 and 2, plus the scroll offset.
        return (9 * round + 1) * 8 + boardOffsetX;
    }

    public final int bracketY(int round, int index) {
        // Pairs are laid out on an 8-pixel grid: round 0 at rows 1, 5, 9, 13, round 1 at rows 3
        // and 11, the final at row 7.
        int pair = index / 2;
        int row;
        if (round == 0) {
            row = 4 * pair + 1;
        } else if (round == 1) {
            row = pair == 0 ? 3 : 11;
        } else {
            row = 7;
        }
        return row * 8 + boardOffsetY;
    }

    // Dotted line between two bracket positions
    public final void drawBracketLine(int x1, int y1, int x2, int y2, boolean lit) {
        // Dots every 8 pixels in x; the y step per dot is the slope times 8 plus one pixel toward
        // the end, so x2 must be greater than x1.
        int step = (y2 - y1) * 8 / (x2 - x1) + GameCanvas.sign(y2 - y1);
        int y = y1;
        canvas.setFullClip();
        for (int x = x1; x <= x2; x += 8) {
            canvas.fillRect(x - 3, y - 2, 6, 4, lit ? -1 : -10821427);
            y += step;
        }
    }

    public final int currentRound() {
        // The current round is the latest one whose first seat is filled.
        if (getBracket(2, 0) != 127) {
            return 2;
        }
        if (getBracket(1, 0) != 127) {
            return 1;
        }
        return 0;
    }

    public final String tournamentName() {
        // Texts 54 to 62 name the nine tier and court tournaments.
        return texts.get(54 + (tier - 1) * 3 + (court - 1));
    }

    public final void drawBracket(long t) {
        int me = playerTwo.playerIndex;
        int count = 8;
        for (int round = 0; round < 2; round++) {
            int x = bracketX(round);
            int nextX = bracketX(round + 1);
            for (int i = 0; i < count; i += 2) {
                // Round 0 pairs in the lower half lead to the second semi-final pair.
                int nextIndex = round == 0 && i >= 4 ? 2 : 0;
                // A connector is lit when the human holds a seat in both the pair it starts from
                // and the pair it leads to.
                boolean lit = (getBracket(round + 1, nextIndex) == me || getBracket(round + 1, nextIndex + 1) == me)
                        && (getBracket(round, i) == me || getBracket(round, i + 1) == me);
                drawBracketLine(x + 28, bracketY(round, i) + 12, nextX + 28, bracketY(round + 1, nextIndex) + 12, lit);
            }
            count /= 2;
        }
        int pairs = 2;
        boolean blinkFirst = true;
        for (int round = 2; round >= 0; round--) {
            int x = bracketX(round);
            // Drawn from the final back to round 0; only the human's pair in the latest round
            // blinks.
            for (int i = 0; i < pairs; i += 2) {
                int y = bracketY(round, i);
                int first = getBracket(round, i);
                int second = getBracket(round, i + 1);
                boolean mine = first == me || second == me;
                drawPlayerRow(x, y, first, second, mine & blinkFirst & isBlinkOn(t));
                if (mine) {
                    blinkFirst = false;
                }
            }
            pairs *= 2;
        }
        drawHeader(texts.get(6) + " - " + tournamentName());
        drawSoftKeys(null, texts.get(22), 100, 0);
    }

    public final void drawHeader(String text) {
        drawMenuText(3, text, -1, progress, 1);
    }

    public final void drawDifficultyMenu() {
        boolean choosingTier = this.tier == 0;
        // While choosing a tier, the tier icon from slot 12 slides in; after that, the court
        // preview in slot 20 slides in by fadeIn.
        if (choosingTier) {
            canvas.drawBobTiled(12, blend(canvas.width, canvas.centerX - 35, progress), 15, selectedItem, 70, 0);
        } else if (canvas.hasBob(20)) {
            canvas.drawBob(20, canvas.width - blend(0, 80, fadeIn), 15, Graphics.TOP | Graphics.LEFT);
        }
        drawHeader(texts.get(choosingTier ? 52 : 48));
        int y = canvas.centerY;
        if (!choosingTier) {
            drawMenuText(3, texts.get(37 + this.tier), y, progress, 1);
            y += 20;
        }
        if (tournamentMode) {
            for (int i = 0; i < 3; i++) {
                // In a tournament, text 27 marks tiers with all cups, or courts already won.
                if (choosingTier && hasAllCups(i + 1) || !choosingTier && hasCup(this.tier, i)) {
                    drawMenuText(3, texts.get(27), y + i * 10, progress, 2 | (selectedItem == i ? 0 : 4));
                }
            }
        }
        drawMenuItems(y, 10, progress);
        drawSoftKeys(texts.get(12), texts.get(11), 100, 0);
    }

    public final void buildMainMenu(boolean paused) {
        int i = 0;
        // Order: continue (when a tournament is saved), start or resume, tournament, sound, about,
        // help, quit; paused menus drop the tournament entries and about. That makes at most 7
        // items.
        if (!paused && hasSavedTournament()) {
            this.menu_item[0] = texts.get(22);
            i++;
        }
        this.menu_item[i] = texts.get(paused ? 3 : 2);
        i++;
        if (!paused) {
            this.menu_item[i] = texts.get(6);
            i++;
        }
        this.menu_item[i] = texts.get(8) + " ";
        if (volume != 0 && soundOn) {
            // Adjustable volume shows as a percentage in the main menu; otherwise an on or off
            // label.
            if (sound.volumeSupported && !paused) {
                this.menu_item[i] = this.menu_item[i] + (volume * 100 / 5) + "%";
            } else {
                this.menu_item[i] = this.menu_item[i] + texts.get(9);
            }
        } else {
            this.menu_item[i] = this.menu_item[i] + texts.get(10);
        }
        i++;
        if (!paused) {
            this.menu_item[i] = texts.get(4);
            i++;
        }
        this.menu_item[i] = texts.get(5);
        i++;
        this.menu_item[i] = texts.get(7);
        i++;
        menuCount = i;
    }

    public final boolean hasCup(int tier, int court) {
        // tier is 1 to 3 and court 0 to 2 here, so the flags sit at bytes 4 to 14.
        if (saveData[tier * 4 + court] != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasAllCups(int tier) {
        if (hasCup(tier, 0) && hasCup(tier, 1) && hasCup(tier, 2)) {
            return true;
        }
        return false;
    }

    public final boolean isTierUnlocked(int tier) {
        // Tier 1 is always open; each later tier needs all three cups of the one below.
        if (tier == 1) {
            return true;
        }
        return hasAllCups(tier - 1);
    }

    public final boolean isPlayer4Unlocked() {
        // Player 3 needs every tier 2 cup, player 7 every tier 3 cup, or the intro code.
        return secretUnlocked | hasAllCups(2);
    }

    public final boolean isPlayer8Unlocked() {
        return secretUnlocked | hasAllCups(3);
    }

    public final void buildPlayerMenu() {
        for (int i = 0; i < 8; i++) {
            menu_item[i] = playerNames[i];
        }
        if (!isPlayer4Unlocked()) {
            menu_item[3] = texts.get(23);
        }
        if (!isPlayer8Unlocked()) {
            menu_item[7] = texts.get(23);
        }
        selectedItem = 0;
        menuCount = 8;
    }

    public static int roundSize(int round) {
        // Eight seats in round 0, four in round 1, two in the final.
        if (round == 0) {
            return 8;
        }
        if (round == 1) {
            return 4;
        }
        return 2;
    }

    private void showBracket() throws GameException {
        mode = 4;
        long start = canvas.getGameTime();
        progress = 100;
        int round = currentRound();
        // Scrolls sideways over 3 s so that the current round's column nears the screen center; a
        // negative shift only, never right.
        boardOffsetX = 0;
        int scrollX;
        if ((scrollX = canvas.centerX - bracketX(round) - 24) > 0) {
            scrollX = 0;
        }
        int bottomOffset = canvas.height - 136;
        int myIndex = -1;
        // Vertically, the human's seat is centered.
        for (int i = 0; i < roundSize(round); i++) {
            if (getBracket(round, i) == playerTwo.playerIndex) {
                boardOffsetY = canvas.centerY - bracketY(round, i) - 8;
                myIndex = i;
            }
        }
        // In round 0 a bracket taller than the screen is pinned to its top or bottom, depending on
        // which half holds the human; bottomOffset (height - 136) lines the last row up with the
        // bottom.
        if (round == 0) {
            if (myIndex < 4) {
                if (bracketY(0, 7) > canvas.height - 32) {
                    boardOffsetY = bottomOffset;
                    if (bracketY(0, 0) < 8) {
                        boardOffsetY = 0;
                    }
                }
            } else if (bracketY(0, 0) < 8) {
                boardOffsetY = 0;
                if (bracketY(0, 7) > canvas.height - 32) {
                    boardOffsetY = bottomOffset;
                }
            }
        }
        int elapsed;
        do {
            elapsed = (int) (canvas.getGameTime() - start);
            UpdateScreen();
            boardOffsetX = Math.min(elapsed, 3000) * scrollX / 3000;
        } while (!checkKey(5, true) && !isRightSoftKey() && elapsed <= 5000);
    }

    private boolean selectPlayer() throws GameException {
        buildPlayerMenu();
        long start = canvas.getGameTime();
        progress = 0;
        mode = 3;
        int shown = -1;
        // Backdating by 600 ms makes the first portrait load right away.
        long changedAt = start - 600L;
        long slideStart = -1L;
        bannerOffset = 0;
        slideOffset = 0;
        do {
            long now = canvas.getGameTime();
            progress = (int) (now - start) / 10;
            if (progress > 100) {
                progress = 100;
            }
            UpdateScreen();
            navigateMenu();
            boolean available = !menu_item[selectedItem].equals(texts.get(23));
            if (shown != selectedItem) {
                changedAt = now;
                // Clearing slot 30 lets the load below run again for the newly chosen player.
                canvas.bobImages[30] = null;
                bannerOffset = 0;
                if (Math.abs(selectedItem - shown) == 1) {
                    // A move to a neighbour slides the strip from ±100 back to 0 over 200 ms; a
                    // wrap-around jump does not slide.
                    slideOffset = GameCanvas.sign(shown - selectedItem) * 100;
                    slideStart = now;
                } else {
                    slideStart = -1L;
                }
                shown = selectedItem;
            }
            slideOffset = slideStart == -1L ? 0 : (100 - Math.min((int) (now - slideStart) / 2, 100)) * GameCanvas.sign(slideOffset);
            int delay;
            // The portrait and banner load only after the cursor has stayed put for 600 ms.
            if ((delay = (int) (now - changedAt) - 600) > 0) {
                bannerOffset = delay / 5;
                if (!canvas.hasBob(30)) {
                    // locked players are loaded with an all-black palette
                    loadPictureData(30, "0" + (selectedItem + 1), available ? null : palette);
                    loadPicture(42, "0" + (selectedItem + 1) + "t");
                    bannerHeight = canvas.bobImages[42].getHeight();
                }
            }
            // Locked players cannot be picked; the left soft key leaves without a choice.
            if ((checkKey(5, true) || isRightSoftKey()) && available) {
                playerTwo = new Player(selectedItem, false, this);
                return true;
            }
        } while (!isLeftSoftKey());
        return false;
    }

    public final void buildTierMenu() {
        menuCount = 0;
        int i;
        for (i = 0; i < 3; i++) {
            // Outside a tournament every tier is open.
            boolean unlocked = !tournamentMode || isTierUnlocked(i + 1);
            menu_item[i] = texts.get(unlocked ? 38 + i : 23);
        }
        menuCount = i;
        selectedItem = 0;
    }

    public final void buildCourtMenu() {
        int i;
        for (i = 0; i < 3; i++) {
            // Tournament court names come from texts 54 onward by tier; quick matches use texts 49
            // to 51.
            menu_item[i] = texts.get((tournamentMode ? 54 + (this.tier - 1) * 3 : 49) + i);
        }
        menuCount = i;
        selectedItem = 0;
    }

    public final boolean selectTierAndCourt() throws GameException {
        int shown = -1;
        this.tier = 0;
        court = 0;
        fadeIn = 0;
        buildTierMenu();
        mode = 2;
        long start;
        long changedAt = (start = canvas.getGameTime()) - 600L;
        // Loops until a court is chosen: first a tier, then a court. The left soft key goes back
        // from courts to tiers, or leaves from tiers.
        while (court == 0) {
            long now = canvas.getGameTime();
            updateSlide(start);
            UpdateScreen();
            navigateMenu();
            // The court preview reloads only in the court stage and 600 ms after the cursor stops.
            if (shown != selectedItem && this.tier != 0) {
                changedAt = now;
                canvas.bobImages[20] = null;
                shown = selectedItem;
            }
            int delay;
            if ((delay = (int) (now - changedAt) - 600) > 0) {
                fadeIn = Math.min(delay / 2, 100);
                if (!canvas.hasBob(20)) {
                    loadActPicture(20, "select_field", "pal_" + (selectedItem + 1));
                }
            }
            if (isLeftSoftKey()) {
                if (this.tier == 0) {
                    return false;
                }
                buildTierMenu();
                canvas.bobImages[20] = null;
                this.tier = 0;
            }
            if (!checkKey(5, true) && !isRightSoftKey()) {
                continue;
            }
            if (this.tier == 0) {
                // A locked tier's label is text 23, so it cannot be chosen.
                if (texts.indexOf(menu_item[selectedItem]) != 23) {
                    this.tier = selectedItem + 1;
                    buildCourtMenu();
                }
                continue;
            }
            court = selectedItem + 1;
        }
        mode = -16;
        return true;
    }

    // Draws a new eight-player bracket; players 3 and 7 are placed in opposite halves
    public final void createTournament() {
        // Example: with the human at seat 2 (first half), player 3 goes to seat 4 or 5 and player
        // 7 to seat 6 or 7, so each ends up in the other half; any other seat gets a random unused
        // player.
        int me = playerTwo.playerIndex;
        int[] seats = new int[8];
        for (int i = 0; i < 8; i++) {
            seats[i] = -1;
        }
        int mySeat = canvas.random(8);
        seats[mySeat] = me;
        if (me != 3) {
            seats[(mySeat < 4 ? 4 : 0) + canvas.random(2)] = 3;
        }
        if (me != 7) {
            seats[(mySeat < 4 ? 6 : 2) + canvas.random(2)] = 7;
        }
        for (int i = 0; i < 8; i++) {
            if (seats[i] == -1) {
                int candidate;
                do {
                    candidate = canvas.random(8);
                    for (int j = 0; j < i; j++) {
                        if (seats[j] == candidate) {
                            candidate = -1;
                        }
                    }
                } while (candidate == -1 || candidate == me || candidate == 3 || candidate == 7);
                seats[i] = candidate;
            }
        }
        // Stores the tournament code and the human's index and clears the later rounds to empty
        // (127).
        saveData[16] = (byte) ((this.tier - 1) * 3 + court);
        saveData[17] = (byte) me;
        for (int i = 18; i < 24; i++) {
            saveData[i] = 127;
        }
        for (int i = 0; i < 8; i++) {
            saveData[24 + i] = (byte) seats[i];
        }
    }

    public final int pickWinner(int first, int second) {
        // The human always advances. Otherwise the first player wins with chance (4 + bonus
        // difference) in 10: equal players 40 percent, 7 against a plain player 80 percent, a
        // plain player against 7 never.
        if (first != playerTwo.playerIndex && second != playerTwo.playerIndex) {
            int firstBonus = first == 7 ? 4 : first == 3 ? 2 : 0;
            int secondBonus = second == 7 ? 4 : second == 3 ? 2 : 0;
            if (canvas.random(10) < 4 + firstBonus - secondBonus) {
                return first;
            }
            return second;
        }
        return playerTwo.playerIndex;
    }

    public final void simulateRound() {
        // Fills the next round's seats from the winners of each pair in the current round.
        int round = currentRound();
        for (int i = 0; i < roundSize(round); i += 2) {
            int first = getBracket(round, i);
            int second = getBracket(round, i + 1);
            setBracket(round + 1, i / 2, pickWinner(first, second));
        }
    }

    // Returns true when the player chose to quit
    public final boolean handleMainMenu() throws GameException {
        // Texts 2, 6 and 22 start a quick match, a new tournament and a saved tournament; anything
        // else is the sound item, about, help or quit.
        String selected = menu_item[selectedItem];
        int textId;
        if ((textId = texts.indexOf(selected)) != 2 && textId != 6 && textId != 22) {
            if (selected.startsWith(texts.get(8))) {
                // Each press lowers the volume by one step, or by 5 when volume cannot be set,
                // wrapping below 0 to 5: 5, 4, ..., 0 (off), then 5 again.
                volume -= sound.volumeSupported ? 1 : 5;
                if (volume < 0) {
                    volume = 5;
                }
                if (volume == 0) {
                    soundOn = false;
                    stopSound();
                } else {
                    soundOn = true;
                    sound.setVolume(1, volume * 100 / 5);
                    if (volume == 5) {
                        playIntroSound();
                    }
                }
                return false;
            }
            if (textId == 4) {
                showMessageFor(texts.get(16), 0);
                showAbout();
            } else if (textId == 5) {
                showMessageFor(texts.get(16), 0);
                showHelp();
            } else if (textId == 7) {
                return true;
            }
        } else {
            tournamentMode = textId != 2;
            int step = 1;
            if (textId == 22) {
                // Reads the tier, court and human player back from the saved code: code 5 gives
                // tier 2, court 2.
                byte saved = saveData[16];
                this.tier = (saved - 1) / 3 + 1;
                court = (saved - 1) % 3 + 1;
                playerTwo = new Player(saveData[17], false, this);
                step = 3;
            }
            // Starting a new tournament over a saved one asks first; a no keeps the saved one and
            // leaves.
            if (textId == 6 && hasSavedTournament() && !confirm(texts.get(63), texts.get(64))) {
                step = 0;
            }
            // 1: tier and court, 2: player, 3: match
            while (step > 0) {
                if (step == 1) {
                    // Going back from a step returns to the one before it; going back from the
                    // first leaves.
                    step += selectTierAndCourt() ? 1 : -1;
                    continue;
                }
                if (step == 2) {
                    step += selectPlayer() ? 1 : -1;
                    continue;
                }
                if (step == 3) {
                    if (tournamentMode) {
                        if (textId == 6) {
                            createTournament();
                        }
                        showBracket();
                    }
                    boolean won = runMatch();
                    // A tournament win simulates the rest of the round and plays the next match
                    // with a fresh player, as a continued tournament so that no new bracket is
                    // drawn.
                    if (tournamentMode && won) {
                        simulateRound();
                        playerTwo = new Player(playerTwo.playerIndex, false, this);
                        textId = 22;
                        continue;
                    }
                    playerTwo = null;
                    step = 0;
                }
            }
            mode = 0;
        }
        selectedItem = 0;
        sceneStart = canvas.getGameTime();
        return false;
    }

    public final boolean confirm(String title, String subtitle) throws GameException {
        // Yes and no are texts 30 and 31; the first item is the default.
        menu_item[0] = texts.get(30);
        menu_item[1] = texts.get(31);
        menuCount = 2;
        selectedItem = 0;
        this.title = title;
        this.subtitle = subtitle;
        mode = 1;
        long start = canvas.getGameTime();
        while (!checkKey(5, true) && !isRightSoftKey()) {
            updateSlide(start);
            UpdateScreen();
            navigateMenu();
            // The left soft key cancels with false, except for the sound question (text 28), which
            // must be answered.
            if (isLeftSoftKey() && !texts.get(28).equals(title)) {
                mode = -16;
                return false;
            }
        }
        mode = -16;
        if (selectedItem == 0) {
            return true;
        }
        return false;
    }

    public final void updateSlide(long start) {
        // Slides in over one second: 500 ms gives 50.
        progress = Math.min(100, (int) (canvas.getGameTime() - start) / 10);
    }

    public final void mainMenu() throws GameException {
        canvas.paused = false;
        boolean quit = false;
        buildMainMenu(false);
        sceneStart = canvas.getGameTime();
        selectedItem = 0;
        playIntroSound();
        while (!quit) {
            // The menu music is restarted whenever it has stopped, for example after a match.
            if (!sound.isPlaying(1)) {
                PlaySound(1, -1);
            }
            updateSlide(sceneStart);
            UpdateScreen();
            navigateMenu();
            if (!checkKey(5, true) && !isRightSoftKey()) {
                continue;
            }
            if (handleMainMenu()) {
                // Quit needs a confirmation; otherwise the menu is rebuilt, since its labels may
                // have changed.
                quit = confirm(texts.get(29), "");
            }
            buildMainMenu(false);
        }
    }

    public final boolean hasSavedTournament() {
        // Byte 16 holds 127 when no tournament is saved.
        if (saveData[16] != 127) {
            return true;
        }
        return false;
    }

    public final void clearTournament() {
        // Marks bytes 16 to 31 as empty.
        for (int i = 16; i < saveData.length; i++) {
            saveData[i] = 127;
        }
    }

    public final void loadSettings() {
        // Defaults: volume 5, no cups, no tournament.
        this.saveData = new byte[32];
        for (int i = 0; i < this.saveData.length; i++) {
            this.saveData[i] = 0;
        }
        clearTournament();
        this.saveData[0] = 5;
        // An empty store gets the defaults as its first record; otherwise the last record read
        // replaces them. The record id is taken as 1 either way.
        if (canvas.openRecordStore(recordName)) {
            int records = canvas.getRecordCount();
            recordId = 1;
            if (records == 0) {
                canvas.addRecord(this.saveData);
            } else {
                try {
                    byte[] record = canvas.readLastRecord();
                    if (record != null) {
                        this.saveData = record;
                    }
                } catch (Exception e) {
                }
            }
        }
        closeStore();
        volume = this.saveData[0];
        // A stored 0 with sound on becomes 5; soundOn is still false when MainLoop calls this.
        if (volume == 0 && soundOn) {
            volume = 5;
        }
    }

    public final void saveSettings() {
        // Writes the current volume and the whole array over record 1; any store error is ignored.
        saveData[0] = (byte) volume;
        if (canvas.openRecordStore(recordName)) {
            try {
                canvas.recordStore.setRecord(recordId, saveData, 0, saveData.length);
            } catch (RecordStoreNotOpenException e) {
            } catch (InvalidRecordIDException e) {
            } catch (RecordStoreException e) {
            }
            closeStore();
        }
    }

    public final void closeStore() {
        try {
            canvas.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final void drawSplash() {
        // The splash is centered on a black screen.
        canvas.setColor(0);
        canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
        canvas.graphics.drawImage(splashImage, canvas.centerX - splashImage.getWidth() / 2,
                canvas.centerY - splashImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void showSplash(String path, int duration) throws GameException {
        try {
            // A missing splash image skips the splash.
            splashImage = Image.createImage(path);
        } catch (IOException e) {
            return;
        }
        if (splashImage == null) {
            return;
        }
        long start = canvas.getGameTime();
        // Held on screen for the given milliseconds, with the pause handling still active.
        do {
            UpdateScreen();
        } while (canvas.getGameTime() - start < duration);
        splashImage = null;
        System.gc();
    }

    public final void askSound() throws GameException {
        // The question cannot be dismissed with the left soft key; answering no silences the game,
        // and answering yes restores volume 5 if the stored volume is 0.
        soundOn = confirm(texts.get(28), "");
        if (!soundOn) {
            volume = 0;
        }
        if (soundOn && volume == 0) {
            volume = 5;
        }
    }

    public static String twoDigits(int value) {
        // Pads to two digits: 7 gives "07" and 12 gives "12".
        return new StringBuffer().append(value < 10 ? "0" : Integer.toString(value / 10)).append(value % 10).toString();
    }

    // First line of a language file, or "NULL" if it cannot be read
    public final String readLanguageName(String path) {
        byte[] buffer = new byte[60];
        // Reads exactly 60 bytes, so a missing file or one shorter than that gives "NULL".
        DataInputStream stream = new DataInputStream(appClass.getResourceAsStream(path));
        int i;
        try {
            stream.readFully(buffer);
            stream.close();
            i = 0;
        } catch (Exception e) {
            return "NULL";
        }
        for (; i < buffer.length; i++) {
            if (buffer[i] == 10) {
                // Drops the character before the line feed, such as a carriage return, and
                // upper-cases the rest.
                return new String(buffer, 0, i - 1).toUpperCase();
            }
        }
        return "NULL";
    }

    public final void selectLanguage() throws GameException {
        // Probes "/lang01.txt", "/lang02.txt" and so on until one cannot be read, moving the
        // progress bar 6 percent per file.
        int i = -1;
        do {
            i++;
            setProgress(60 + i * 6);
            menu_item[i] = readLanguageName("/lang" + twoDigits(i + 1) + ".txt");
        } while (!menu_item[i].equals("NULL"));
        menuCount = i;
        // The language menu appears only when two or more languages were found.
        langIndex = i > 1 ? runLanguageMenu() : 1;
        texts = new TextResources(canvas, "/lang" + twoDigits(langIndex) + ".txt");
    }

    public final void playIntro() throws GameException {
        // digit sequence that unlocks the hidden players
        String code = "6427636786";
        // Shows the intro for at least 5 s, then waits for fire or the right soft key while
        // watching typed digits.
        introIndex = 0;
        introPlaying = true;
        loadPicture(5, "intro");
        sceneStart = canvas.getGameTime();
        introHeight = (short) canvas.bobImages[5].getHeight();
        do {
            UpdateScreen();
        } while (canvas.getGameTime() - sceneStart < 5000L);
        while (!checkKey(5, true) && !isRightSoftKey() && !secretUnlocked) {
            // Converts the expected character to its digit value by subtracting the code of '0'.
            int expected = code.charAt(introIndex) - 48;
            for (int digit = 0; digit < 10; digit++) {
                if (canvas.getKeyState(Canvas.KEY_NUM0 + digit)) {
                    canvas.clearKeyStates();
                    // A wrong digit starts the match over from the first character, and the wrong
                    // key itself is not checked against it.
                    if (expected != digit) {
                        introIndex = 0;
                    } else {
                        introIndex++;
                        if (introIndex == code.length()) {
                            // After the last digit the intro stays 2 s longer, so the changed
                            // prompt is seen, and then the loop ends.
                            secretUnlocked = true;
                            long start = canvas.getGameTime();
                            while (canvas.getGameTime() - start < 2000L) {
                                UpdateScreen();
                            }
                        }
                    }
                }
            }
            UpdateScreen();
        }
        // The intro image is freed before the main menu.
        canvas.freeBob(5);
        introIndex = 0;
        introPlaying = false;
    }

    public void MainLoop() throws GameException {
        canvas.setFullScreenMode(true);
        // Waits about one second so that the display can settle before loading begins.
        for (int i = 0; i < 10; i++) {
            Thread.yield();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        initGame();
        showSplash("/microforum_logo.png", 3000);
        // Menu images come before the language list because the loading screen needs the frame
        // image, and the language choice comes before the settings and the sound question, which
        // need the texts.
        loadGameImages();
        selectLanguage();
        loadSettings();
        askSound();
        PlaySound(1, -1);
        playIntro();
        mainMenu();
        // Once quit is confirmed, music stops, settings are saved, images are freed and the
        // application ends.
        sound.stop(1);
        saveSettings();
        closeStore();
        unloadImages();
        notifyDestroyed();
    }

    public void SetDisplay(Display display) {
        // Replaces the display reference; nothing else in the class uses it after the constructor.
        this.display = display;
    }
}
