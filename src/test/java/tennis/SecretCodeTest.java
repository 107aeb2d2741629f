/*
 * On the intro, a wrong digit puts the code index back at 0, and the full sequence sets
 * secretUnlocked. The player menu then names the extra players at items 3 and 7, though level 2's
 * cups are still not all won.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecretCodeTest {
    @Test
    public void digitsOnTheIntroUnlockPlayersFourAndEight() {
        Game g = Game.toIntro();
        MainPRG m = g.m;
        for (int key : new int[] {'6', '4', '9'}) {
            g.press(key);
        }
        assertEquals("a wrong digit starts the code again", 0, m.introIndex);
        for (char key : "6427636786".toCharArray()) {
            g.press(key);
        }
        assertTrue(m.secretUnlocked);
        // The clock moves 100 ms per poll, so the intro can run out to the main menu.
        g.until(g::inMainMenu, 100);
        g.choose("Play");
        g.choose("Amateur");
        g.choose("Clay");
        g.until(() -> m.mode == 3);
        assertEquals("Klein", m.menu_item[3]);
        assertEquals("Yagami", m.menu_item[7]);
        assertFalse(m.hasAllCups(2));
    }
}
