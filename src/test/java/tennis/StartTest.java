/*
 * Runs from launch to the main menu: the splash, the two-language menu, the sound question, the
 * intro, then the six main items. English is chosen and sound is on, and no tournament is saved.
 */
package tennis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLanguagesSoundQuestionIntroThenMainMenu() {
        Game g = Game.start();
        MainPRG m = g.m;
        g.until(() -> m.splashImage != null);
        g.until(() -> MainPRG.menuCount == 2 && "ESPANOL".equals(m.menu_item[1]));
        assertEquals("ENGLISH", m.menu_item[0]);
        // Select takes the highlighted item, ENGLISH at item 0.
        g.press(Game.SELECT);
        g.until(() -> m.mode == 1);
        assertEquals("Enable sound?", m.title);
        assertEquals("Yes", m.menu_item[0]);
        g.press(Game.FIVE);
        g.skipIntro();
        assertTrue(MainPRG.soundOn);
        // Index 25 of the English texts holds the intro prompt.
        assertEquals("Press 5", MainPRG.texts.get(25));
        // the intro also reads 5 as a digit of the secret code and drops one that comes between its checks: a player presses again
        do {
            g.press(Game.FIVE);
            Game.sleep(1000);
        } while (m.introPlaying);
        g.until(g::inMainMenu);
        assertFalse(m.hasSavedTournament());
        assertArrayEquals(new String[] {"Play", "Tournament", "Sound 100%", "About", "Help", "Exit"},
                Arrays.copyOf(m.menu_item, MainPRG.menuCount));
    }
}
