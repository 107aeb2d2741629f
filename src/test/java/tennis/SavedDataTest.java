/*
 * Two Sound presses set the volume to 3; then the test starts a tournament, marks saveData[8] by
 * hand and loses a match. A reload from the record store must bring back the volume, a level-2 cup
 * and the saved tournament. After an unreadable record is written and deleted, a reload keeps the
 * defaults.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavedDataTest {
    @Test
    public void volumeCupsAndTournamentComeBackFromTheRecordStore() throws Exception {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        g.choose("Sound");
        g.choose("Sound");
        g.until(() -> MainPRG.volume == 3);
        g.choose("Tournament");
        g.choose("Amateur");
        g.choose("Green");
        g.choose("LeDoyen");
        g.until(() -> m.mode == 4);
        // Set by hand so the reload has a cup to report.
        m.saveData[8] = 1;
        g.playMatch(false);
        g.until(g::inMainMenu);

        // Setting 5 here means the reload must overwrite it to pass.
        MainPRG.volume = 5;
        m.saveData = null;
        m.loadSettings();
        assertEquals(3, MainPRG.volume);
        assertTrue("a cup of level 2", m.hasCup(2, 0));
        assertTrue(m.hasSavedTournament());
        assertEquals(2, m.saveData[16]);
        assertEquals(4, m.saveData[17]);

        // the last record can't be read: the defaults stand
        m.canvas.openRecordStore(m.recordName);
        m.canvas.recordStore.deleteRecord(m.canvas.recordStore.addRecord(new byte[32], 0, 32));
        m.closeStore();
        m.loadSettings();
        assertEquals(5, MainPRG.volume);
        assertFalse(m.hasSavedTournament());
    }
}
