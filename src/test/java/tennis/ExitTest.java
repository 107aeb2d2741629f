/*
 * Sets the volume with one Sound press, checks that Exit asks first, that No keeps the game thread
 * alive and Yes ends it, and that a reload gives back the volume with no tournament.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksFirstThenSavesAndCloses() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Sound");
        g.until(() -> MainPRG.volume == 4);
        g.choose("Exit");
        g.until(() -> m.mode == 1);
        assertEquals("Exit game?", m.title);
        g.choose("No");
        g.until(g::inMainMenu);
        assertTrue(m.th.isAlive());
        g.choose("Exit");
        g.until(() -> m.mode == 1);
        g.choose("Yes");
        g.until(() -> !m.th.isAlive());
        // With saveData cleared, the volume asserted next can only come from what loadSettings
        // reads.
        m.saveData = null;
        m.loadSettings();
        assertEquals("the volume was saved on the way out", 4, m.saveData[0]);
        assertFalse(m.hasSavedTournament());
    }
}
