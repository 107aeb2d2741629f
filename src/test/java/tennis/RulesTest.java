/*
 * Calls the rule methods directly on the one shared MIDlet: scoring through scorePoint, keypad
 * mirroring and serve aim, ball launch and bounce, the computer's choice of shot, the tournament
 * draw and simulated rounds, text lookup and palette patching. match() builds a new court-1 match
 * before the tests that need one. Because m and its fields are shared across the tests, each test
 * sets the fields it reads instead of relying on the order the tests run in.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Player;
import unnamed.TextResources;

/** The game's rules (ball flight, scoring, shot choice, texts, palettes), run on the MIDlet while it waits in its main menu. */
public class RulesTest {
    private static MainPRG m;

    @BeforeClass
    public static void startGame() {
        m = Game.toMainMenu().m;
    }

    private static void match() {
        m.court = 1;
        // match() builds a fresh Player 0 as playerTwo on court 1, then setupMatch and
        // resetScores, so scoring starts from 0-0.
        m.playerTwo = new Player(0, false, m);
        m.setupMatch();
        m.resetScores();
    }

    /**
     * Points alternate server, receiver, so the score grows evenly; e.g. points(3, 3) plays S R S
     * R S R and reaches deuce without either side passing 40 first. fault false gives the point to
     * the server and true gives it to the receiver.
     */
    private static void points(int serverPoints, int receiverPoints) {
        for (int i = 0; i < Math.max(serverPoints, receiverPoints); i++) {
            if (i < serverPoints) {
                m.fault = false;
                m.scorePoint();
            }
            if (i < receiverPoints) {
                m.fault = true;
                m.scorePoint();
            }
        }
    }

    @Test
    public void fourPointsWinAGameAndDeuceNeedsTwoClear() {
        match();
        points(3, 0);
        // At 40-0 the server has game point while the game is not yet won.
        assertTrue("game point", MainPRG.hasAdvantage(m.server));
        assertFalse(MainPRG.isGameWon(m.server));
        m.fault = false;
        assertFalse("the fourth point wins the game", m.scorePoint());
        assertEquals(1, m.server.games);
        // Winning a game puts both players' points back to zero.
        assertEquals(0, m.server.points + m.receiver.points);

        // The second game runs to deuce, after which neither side has the advantage.
        points(3, 3);
        assertFalse(MainPRG.hasAdvantage(m.server) || MainPRG.hasAdvantage(m.receiver));
        points(1, 0);
        assertTrue(MainPRG.hasAdvantage(m.server));
        assertTrue("the scoreboard shows the advantage", MainPRG.isGameWon(m.server));
        points(0, 1);
        assertFalse("back to deuce", MainPRG.hasAdvantage(m.server) || MainPRG.hasAdvantage(m.receiver));
        points(0, 1);
        assertTrue(MainPRG.hasAdvantage(m.receiver));
        m.fault = true;
        // The receiver wins the game from advantage, one game to each side.
        assertFalse(m.scorePoint());
        assertEquals(1, m.receiver.games);
    }

    @Test
    public void keysMirrorForTheFarSideAndAimTheServe() {
        // The asserts show side -1 without the flag flipping keys top to bottom (1 to 7, 9 to 3),
        // and side 1 with the flag flipping them left to right (1 to 3, 6 to 4); 5 stays 5.
        assertEquals(7, MainPRG.mirrorKey(1, -1, false));
        assertEquals(3, MainPRG.mirrorKey(9, -1, false));
        assertEquals(5, MainPRG.mirrorKey(5, -1, true));
        assertEquals(3, MainPRG.mirrorKey(1, 1, true));
        assertEquals(4, MainPRG.mirrorKey(6, 1, true));
        m.serveX = 300;
        m.serveY = 4000;
        // From a serve at (300, 4000), keys 1 and 9 aim 800 apart on x, and keys 1 and 7 aim 800
        // apart on y.
        assertEquals(-400, m.aimTargetX(1));
        assertEquals(-1200, m.aimTargetX(9));
        assertEquals(-1200, m.aimTargetY(1));
        assertEquals(-2000, m.aimTargetY(7));
        // From the mirrored serve position the targets change sign: 400 and 2000.
        m.serveX = -300;
        m.serveY = -4000;
        assertEquals(400, m.aimTargetX(1));
        assertEquals(2000, m.aimTargetY(9));
    }

    @Test
    public void aLaunchedBallLandsWhereItAimsAndClearsTheNet() {
        // sin and cos take degrees and return values scaled by 100.
        assertEquals("sin 0", 0, m.canvas.sin(0));
        assertEquals("sin 90", 100, m.canvas.sin(90));
        assertEquals("cos 0", 100, m.canvas.cos(0));
        assertEquals("cos 270", 0, m.canvas.cos(270));
        match();
        m.launchBall(300, 4000, 1000, Player.shotAngle(0x20000, 3), -800, -1600, 9000, 0L);
        // The landing point may miss the aim by up to 150 on each axis.
        assertEquals(-800, m.landX, 150);
        assertEquals(-1600, m.landY, 150);
        // This is the time at which y, starting at 4000, reaches the net line at 0, scaled by
        // 1000; e.g. velY -8000 gives 500, and the ball must be at least 300 high then.
        int atNet = -1000 * 4000 / m.velY;
        assertTrue("above the net", m.ballZAt(atNet) >= 300);
        int before = m.velY;
        m.bounce();
        assertEquals(1, m.bounces);
        // A velY of -8000 before the bounce must give -3200 after it.
        assertEquals("the clay court keeps 40 % of the speed", before * 40 / 100, m.velY);
        // After the bounce, flight starts again from the landing point, so ball y at time 0 equals
        // serveY.
        assertTrue("it bounces up from the landing point", m.velZ > 0 && m.serveY == m.ballYAt(0));
    }

    @Test
    public void theComputerChoosesAShotAndRunsToIt() {
        match();
        // playerTwo serves in state 1 and playerOne receives in state 2; setting playerOne to
        // state 4 then makes it choose its shot.
        m.receiver = m.playerOne;
        m.server = m.playerTwo;
        m.playerTwo.setState(1, 0L);
        m.playerOne.setState(2, 0L);
        m.launchBall(m.playerTwo.posX, m.playerTwo.posY, 1000, Player.shotAngle(0x20000, 3), 800, 1600, 9000, 0L);
        m.swingStart = 0L;
        m.playerOne.setState(4, 0L);
        int aim = m.playerOne.getAim();
        assertTrue("aim " + aim, aim >= 1 && aim <= 9);
        assertTrue(m.playerOne.getShotType() >= 0 && m.playerOne.getShotType() <= 3);
        assertTrue("it runs to meet the ball", m.playerOne.velX != 0 || m.playerOne.velY != 0);
        assertTrue(m.playerOne.eventTime > 0);
        // The opponent is put at x 0 on its own baseline, 4000 times its side.
        m.playerTwo.posX = 0;
        m.playerTwo.posY = 4000 * m.playerTwo.side;
        m.playerOne.setState(4, 0L);
        assertTrue("it chooses a shot with the opponent at rest", m.playerOne.getAim() >= 1);
        m.playerTwo.setState(4, 0L);
        // For playerTwo, state 4 chooses no aim, which stays 0 until a key sets it.
        assertEquals("the human picks the aim with a key", 0, m.playerTwo.getAim());
    }

    @Test
    public void theBracketSeedsThreeAndSevenAwayAndEachRoundHalvesIt() {
        match();
        m.tier = 2;
        m.court = 3;
        // The draw is random, so it is repeated 30 times; at tier 2, court 3 saveData[16] must
        // read 6 each time.
        for (int draw = 0; draw < 30; draw++) {
            m.createTournament();
            assertEquals(6, m.saveData[16]);
            Set<Integer> seated = new HashSet<>();
            int me = -1, three = -1, seven = -1;
            for (int i = 0; i < 8; i++) {
                int p = m.getBracket(0, i);
                seated.add(p);
                me = p == 0 ? i : me;
                three = p == 3 ? i : three;
                seven = p == 7 ? i : seven;
            }
            assertEquals(8, seated.size());
            // Slots 0-3 and 4-7 are the two halves of the draw, so i / 4 names the half.
            assertNotEquals("3 in the other half", me / 4, three / 4);
            assertNotEquals("7 in the other half", me / 4, seven / 4);
            // i / 2 names the first-round pair, so 3 and 7 cannot meet in the first round.
            assertNotEquals("3 and 7 meet only in the semi-final", three / 2, seven / 2);
        }
        for (int round = 1; round <= 2; round++) {
            m.simulateRound();
            assertEquals(round, m.currentRound());
            for (int i = 0; i < MainPRG.roundSize(round); i++) {
                int winner = m.getBracket(round, i);
                // Slot i of a round holds the winner of slots 2i and 2i + 1 of the round before;
                // e.g. slot 1 of round 1 comes from slots 2 and 3 of round 0.
                assertTrue(winner == m.getBracket(round - 1, 2 * i) || winner == m.getBracket(round - 1, 2 * i + 1));
            }
        }
        assertTrue("the human reaches the final", m.getBracket(2, 0) == 0 || m.getBracket(2, 1) == 0);
        // Clearing the tournament keeps this test's bracket out of the shared game's state.
        m.clearTournament();
    }

    @Test
    public void textsAreLookedUpByIndexAndByText() {
        TextResources texts = new TextResources(m.canvas, "/lang02.txt");
        assertEquals("Espanol", texts.get(0));
        assertEquals(6, texts.indexOf("Torneo"));
        assertEquals(-1, texts.indexOf("Tournament"));
        // Index 200 lies beyond the file's lines, so the "NULL" fallback comes back.
        assertEquals("NULL", texts.get(200));
        assertEquals("TENIS - AYUDA", texts.loadLines("/help02.txt")[0]);
        assertEquals("ESPANOL", m.readLanguageName("/lang02.txt"));
        // /lang03.txt gives the same "NULL" fallback.
        assertEquals("NULL", m.readLanguageName("/lang03.txt"));
    }

    @Test
    public void aPalettePatchRecoloursAPictureAndBlackensALockedPlayer() {
        int[] pixel = new int[1];
        m.canvas.loadBobWithPalette(50, "/pics/field.png", m.canvas.readResource("/pics/pal_2.act"));
        m.canvas.bobImages[50].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x329632, pixel[0] & 0xffffff);
        // A 768-byte palette is 256 RGB triples; all of them zero turns the sampled pixel black,
        // as a locked player is shown.
        m.canvas.loadBobWithPalette(50, "/pics/04.png", new byte[768]);
        m.canvas.bobImages[50].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
        // stray 0x50 bytes before the palette, a palette length of 0x90 and of 0x150
        for (String path : new String[] {"/palette48.png", "/palette112.png"}) {
            // Only the first palette entry is given, and the asserts show the top-left pixel takes
            // exactly that colour.
            m.canvas.loadBobWithPalette(50, path, new byte[] {1, 2, 3});
            m.canvas.bobImages[50].getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(path, 0x010203, pixel[0] & 0xffffff);
        }
        m.canvas.loadBobWithPalette(50, "/microforum_logo.png", new byte[768]);
        // When the picture has no palette to patch, the slot is left empty.
        assertFalse("a picture without a palette", m.canvas.hasBob(50));
        m.canvas.freeBob(50);
    }
}
