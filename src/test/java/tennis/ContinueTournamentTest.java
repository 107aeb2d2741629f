/*
 * Loses a tournament match and checks that the main menu gains Continue at its top, with seven
 * items, and that Continue restores opponent 5 on court 3. Once a tournament is saved, choosing
 * Tournament asks first: No keeps the saved one, and Yes goes on to the level menu.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTournamentTest {
    @Test
    public void aLostMatchKeepsTheTournamentForContinueAndTournamentAsksFirst() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Tournament");
        g.choose("Amateur");
        g.choose("City");
        g.choose("Uranova");
        g.playMatch(false);
        g.until(g::inMainMenu);
        assertTrue(m.hasSavedTournament());
        assertEquals("Continue", m.menu_item[0]);
        assertEquals(7, MainPRG.menuCount);

        g.choose("Continue");
        g.until(() -> m.mode == 4 && m.playerTwo != null);
        assertEquals(5, m.playerTwo.playerIndex);
        assertEquals(3, m.court);
        // The game clock moves on 100 ms each poll, so the match start does not wait on real time.
        g.until(() -> m.state >= 0, 100);
        g.press(Game.STAR);
        g.until(() -> m.canvas.paused);
        g.choose("Exit");
        g.until(g::inMainMenu);

        g.choose("Tournament");
        g.until(() -> m.mode == 1);
        assertEquals("New tournament?", m.title);
        g.choose("No");
        g.until(g::inMainMenu);
        assertEquals("Continue", m.menu_item[0]);
        g.choose("Tournament");
        g.until(() -> m.mode == 1);
        g.choose("Yes");
        g.until(() -> m.mode == 2);
    }
}
