/*
 * Checks two ways into the pause. A hideNotify in the main menu pauses with the menu flag set; 5
 * does not resume, Star does. In a match the Select soft key opens a four-item pause menu that
 * stays open. Its Resume, Help and Exit lead back to play, back to play after the help text, and
 * to the main menu.
 */
package tennis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuInAMatchAndThePhonesPauseInAMenu() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        m.canvas.hideNotify();
        // hideNotify is called from the test thread, so the game gets a moment to act on it.
        Game.sleep(300);
        assertTrue(m.canvas.paused);
        assertTrue("a menu pause shows Pause - Press *", m.canvas.inMenu);
        g.press(Game.FIVE);
        assertTrue(m.canvas.paused);
        g.press(Game.STAR);
        g.until(() -> !m.canvas.paused);

        g.choose("Play");
        g.choose("Amateur");
        g.choose("Clay");
        g.choose("Rojo");
        g.until(() -> m.state == 1, 100);
        g.press(Game.SELECT);
        g.until(() -> m.canvas.paused);
        // The wait gives a resume set off by the same key's release time to show before the pause
        // is checked.
        Game.sleep(300);
        assertTrue("the soft key that pauses does not also resume", m.canvas.paused);
        assertArrayEquals(new String[] {"Resume", "Sound On", "Help", "Exit"}, Arrays.copyOf(m.menu_item, MainPRG.menuCount));
        g.choose("Resume");
        g.until(() -> !m.canvas.paused);
        g.press(Game.STAR);
        g.until(() -> m.canvas.paused);
        g.choose("Help");
        g.until(() -> m.wrappedLines != null);
        g.press(Game.FIVE);
        g.until(() -> m.wrappedLines == null);
        g.until(() -> !m.canvas.paused);
        // State 1 is the state the match was paused in at the start, so reading help leaves the
        // match where it was.
        assertEquals("back in the match after help", 1, m.state);
        g.press(Game.SELECT);
        g.until(() -> m.canvas.paused);
        g.choose("Exit");
        g.until(g::inMainMenu);
        assertFalse(m.canvas.paused);
    }
}
