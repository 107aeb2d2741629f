/*
 * Plays one quick match with no forced result. On each poll it records the match states seen, who
 * serves at state 3 in each game, and the games when state 11 is reached; it then checks the
 * screens, the change of ends, a first-to-two result and the order of serve.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import org.junit.Test;

import unnamed.Player;

public class MatchPlayTest {
    @Test
    public void aWholeMatchToTwoGamesThenTheMainMenu() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Play");
        g.choose("Amateur");
        g.choose("Hard");
        g.choose("Rojo");
        g.until(() -> m.state == 0);
        Player human = m.playerTwo;
        BitSet states = new BitSet();
        // The index is the number of games played so far; a match to two games has at most three,
        // so indices 0..3 cover it.
        Player[] serverOfGame = new Player[4];
        int[] winner = new int[2];
        g.playMatch(null, () -> {
            Player one = m.playerOne;
            if (m.state >= 0) {
                states.set(m.state);
            }
            if (m.state == 3 && one != null) {
                serverOfGame[one.games + human.games] = m.server;
            }
            if (m.state == 11 && one != null) {
                winner[0] = one.games;
                winner[1] = human.games;
            }
        });
        g.until(g::inMainMenu);
        assertTrue("serve, flight, point, game and end screens: " + states, states.get(2) && states.get(3) && states.get(5)
                && states.get(9) && states.get(11));
        assertTrue("ends changed after the first game", states.get(10));
        assertEquals("first to two games", 2, Math.max(winner[0], winner[1]));
        // A first-to-two match ends at 2-0 or 2-1, so no more than three games are played.
        assertTrue(winner[0] + winner[1] <= 3);
        assertTrue("the human serves first", serverOfGame[0] == human);
        assertTrue("serves alternate by game", serverOfGame[1] == human.opponent);
        // Once back in the menu the match's computer player has been dropped.
        assertNull(m.playerOne);
    }
}
