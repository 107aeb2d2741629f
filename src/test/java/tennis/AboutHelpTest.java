/*
 * Opens About and Help from the main menu and checks the first wrapped line of each, About's
 * version line, and that each Help line fits the screen width less 5 pixels. Down scrolls no
 * further than one page, '2' goes back to the top, and 5 returns to the main menu.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AboutHelpTest {
    @Test
    public void aboutAndHelpShowTheLanguagesTextsAndScrollByAPage() {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("About");
        g.until(() -> m.wrappedLines != null && m.scrollPos >= 0);
        assertEquals("TENNIS", m.wrappedLines[0]);
        assertTrue("line 5 gets the MIDlet-Version", Arrays.asList(m.wrappedLines).stream().anyMatch(l -> l.startsWith("Version ")));
        g.press(Game.SELECT);
        g.until(g::inMainMenu);
        m.scrollPos = -1; // About's last scroll position would pass for Help's text before it is read

        g.choose("Help");
        g.until(() -> m.wrappedLines != null && m.scrollPos >= 0);
        assertEquals("TENNIS - HELP", m.wrappedLines[0]);
        for (String line : m.wrappedLines) {
            assertTrue(line, m.canvas.measureText(line) < m.canvas.width - 5);
        }
        g.press(Game.DOWN);
        // One page is the number of whole lines that fit times the line pitch; e.g. height 320 and
        // lineHeight 14 give 320 / 16 = 20 lines, so 320 pixels, and integer division drops a
        // partial line.
        int page = m.canvas.height / (m.canvas.lineHeight + 2) * (m.canvas.lineHeight + 2);
        g.until(() -> m.scrollPos > 0);
        assertTrue(m.scrollPos <= page);
        g.press('2');
        g.until(() -> m.scrollPos == 0);
        g.press(Game.FIVE);
        g.until(g::inMainMenu);
    }
}
