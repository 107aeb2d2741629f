/*
 * Walks the Play menus for level, court and player. Back from each returns one step, and locked
 * items are refused. The tiers and modes of the menus are checked as it goes, and the pictures are
 * checked by sampling their top-left pixel.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class QuickMatchSetupTest {
    @Test
    public void levelCourtPlayerVersusWithBackOutOfEachMenu() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Play");
        g.until(() -> m.mode == 2);
        assertEquals("Professional", m.menu_item[1]);
        g.press(Game.BACK);
        g.until(g::inMainMenu);

        g.choose("Play");
        g.choose("Champion");
        g.until(() -> m.tier == 3);
        assertEquals("Clay court", m.menu_item[0]);
        g.press(Game.BACK);
        // Back from the court menu returns to the level menu at tier 0.
        g.until(() -> m.tier == 0 && "Amateur".equals(m.menu_item[0]));
        g.choose("Amateur");
        g.choose("Grass");
        g.until(() -> m.mode == 3);
        assertEquals(2, m.court);
        assertEquals("Locked", m.menu_item[3]);
        g.choose("Locked");
        // Choosing a locked player changes neither the menu mode nor the highlighted item.
        assertEquals("a locked player cannot be chosen", 3, m.mode);
        assertEquals(3, MainPRG.selectedItem);
        // Moving the clock on a second lets the game get picture slot 30 ready before it is waited
        // for.
        g.skip(1000);
        g.until(() -> m.canvas.hasBob(30));
        int[] pixel = new int[1];
        // With width, height and scan length all 1, getRGB reads just the pixel at (0, 0); the
        // mask drops its alpha.
        m.canvas.bobImages[30].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("a locked player is shown dark", 0, pixel[0] & 0xffffff);
        g.press(Game.BACK);
        g.until(() -> m.mode == 2 && m.tier == 0);

        g.choose("Amateur");
        g.until(() -> m.tier == 1);
        g.skip(1000);
        g.until(() -> m.canvas.hasBob(20));
        Image preview = m.canvas.bobImages[20];
        preview.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("the clay court's preview in its palette", 0xbe5a28, pixel[0] & 0xffffff);
        g.choose("Clay");
        g.until(() -> m.mode == 3);
        g.choose("Carper");
        g.until(() -> m.state == 0);
        // The human takes the chosen player index 1 as playerTwo, the computer gets a different
        // index, and each player points at the other as its opponent.
        assertEquals(1, m.playerTwo.playerIndex);
        assertNotEquals(1, m.playerOne.playerIndex);
        assertTrue(m.playerOne.opponent == m.playerTwo && m.playerTwo.opponent == m.playerOne);
    }
}
