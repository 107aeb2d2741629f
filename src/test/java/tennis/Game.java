package tennis;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless mode and plays it through its keys. */
public final class Game {
    /**
     * Soft keys are -21 and -22; the others are the characters '5', '8' and '*'.
     */
    public static final int BACK = -21, SELECT = -22, FIVE = 53, DOWN = 56, STAR = 42;
    public final MainPRG m;

    private Game(MainPRG m) {
        this.m = m;
    }

    /** Starts the MIDlet; a JVM runs one (surefire forks one a test class). */
    public static Game start() {
        // With the record store in memory, every JVM starts without saved data.
        Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "tennis.MainPRG"}));
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof MainPRG) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        // After 20 s without the MIDlet this holds null, and the first use of m fails.
        return new Game((MainPRG) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet and answers the start screens (English, sound on) up to the intro's wait for a key. */
    public static Game toIntro() {
        Game g = start();
        // The language screen has two items with English first, and 5 takes it.
        g.until(() -> MainPRG.menuCount == 2 && "ENGLISH".equals(g.m.menu_item[0]));
        g.press(FIVE);
        // The sound question, mode 1, comes once the texts are loaded; 5 answers Yes.
        g.until(() -> MainPRG.texts != null && g.m.mode == 1);
        g.press(FIVE);
        g.skipIntro();
        return g;
    }

    /** Starts the MIDlet and answers the start screens: English, sound on, the intro. */
    public static Game toMainMenu() {
        Game g = toIntro();
        // the intro also reads 5 as a digit of the secret code and may drop it; Select cannot be taken so
        g.press(SELECT);
        g.until(g::inMainMenu);
        return g;
    }

    /** Waits for the intro and moves past its five seconds without keys. */
    public void skipIntro() {
        until(() -> m.introPlaying && m.sceneStart != 0);
        skip(5000);
    }

    public boolean inMainMenu() {
        // Play is sixth from the end, because a saved tournament adds Continue at the top.
        return m.state == -1 && !m.introPlaying && m.wrappedLines == null && m.mode != 1 && MainPRG.menuCount >= 6
                && "Play".equals(m.menu_item[MainPRG.menuCount - 6]);
    }

    /** Holds the key until the game has read it (at most 3 s), so a busy game does not miss it. */
    public void press(int key) {
        m.canvas.keyPressed(key);
        // The game clears the key's state once it has read it, which ends the wait early.
        sleep(150);
        long end = System.currentTimeMillis() + 3000;
        while (m.canvas.getKeyState(key) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        m.canvas.keyReleased(key);
        sleep(50);
    }

    /** Moves down the current menu to the item and selects it. */
    public void choose(String item) {
        until(() -> Arrays.stream(m.menu_item, 0, MainPRG.menuCount).anyMatch(s -> s != null && s.startsWith(item)));
        // At most ten steps down; an item not reached then fails the assert.
        for (int i = 0; i < 10 && !m.menu_item[MainPRG.selectedItem].startsWith(item); i++) {
            press(DOWN);
        }
        assertTrue(item, m.menu_item[MainPRG.selectedItem].startsWith(item));
        press(FIVE);
    }

    public void playMatch(Boolean win) {
        playMatch(win, () -> { });
    }

    /** Plays the match that starts now, holding 5 while the ball is in play; a given result is forced at the first game won. */
    public void playMatch(Boolean win, Runnable eachPoll) {
        until(() -> m.state >= 0, 200);
        until(() -> {
            // 5 is held only while state is 0 to 7 and released in every other state.
            if (m.state >= 0 && m.state < 8) {
                m.canvas.keyPressed(FIVE);
            } else {
                m.canvas.keyReleased(FIVE);
            }
            // At state 9 the games are set to 2 against 0, playerTwo being the human, so the match
            // ends with the given result.
            if (win != null && m.state == 9 && m.playerOne != null) {
                m.playerTwo.games = win ? 2 : 0;
                m.playerOne.games = win ? 0 : 2;
            }
            eachPoll.run();
            return m.state == -1;
        }, 200);
    }

    /** Moves the game's clock on. */
    public void skip(long ms) {
        m.canvas.pausedTotal -= ms;
    }

    public void until(BooleanSupplier done) {
        until(done, 0);
    }

    /** Waits until done holds, moving the game's clock on by step ms a poll. */
    public void until(BooleanSupplier done, long step) {
        // Each wait gets two minutes of real time.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A step of 0 leaves the game's clock where it is.
            skip(step);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
