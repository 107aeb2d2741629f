/*
 * Level two is locked at first. Then the test wins all three rounds of Amateur's Sunny Cup as
 * Vidic, checking that the winner moves up each round. The cup is then kept, the saved tournament
 * is cleared and Play is back at the top. With saveData[5] and [6] set to 1 by hand, Professional
 * opens while the third level stays locked.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TournamentTest {
    @Test
    public void threeWinsTakeTheCupAndAllCupsOfALevelOpenTheNext() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Tournament");
        g.until(() -> m.mode == 2);
        assertEquals("Locked", m.menu_item[1]);
        g.choose("Locked");
        assertEquals("a locked level cannot be chosen", 0, m.tier);
        g.choose("Amateur");
        g.until(() -> m.tier == 1);
        assertEquals("Sunny Cup", m.menu_item[0]);
        g.choose("Sunny");
        g.choose("Vidic");
        g.until(() -> m.mode == 4);
        // The pick is stored as 2, which is the value looked for in the bracket below.
        assertEquals(2, m.saveData[17]);
        for (int round = 0; round < 3; round++) {
            assertEquals(round, m.currentRound());
            // playMatch(true) forces the result at the first game won, so each round is won.
            g.playMatch(true);
            if (round < 2) {
                int next = round + 1;
                g.until(() -> m.currentRound() == next);
                boolean found = false;
                for (int i = 0; i < MainPRG.roundSize(next); i++) {
                    found |= m.getBracket(next, i) == 2;
                }
                assertTrue("the winner moves up a round", found);
            }
        }
        g.until(g::inMainMenu);
        assertTrue("the cup of level 1, court 1", m.hasCup(1, 0));
        assertFalse(m.hasSavedTournament());
        assertEquals("Play", m.menu_item[0]);

        // Together with the cup just won, these two entries fill level 1's cups.
        m.saveData[5] = 1;
        m.saveData[6] = 1;
        g.choose("Tournament");
        g.until(() -> m.mode == 2);
        assertEquals("Professional", m.menu_item[1]);
        assertEquals("Locked", m.menu_item[2]);
    }
}
