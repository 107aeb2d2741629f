/*
 * Reads the private sound field by reflection and checks that tune 1 is playing. Each Sound choice
 * lowers the label by 20%, then Off clears soundOn and stops the music; one more choice gives 100%
 * and volume 5, and the music plays again.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.SoundManager;

public class SoundTest {
    @Test
    public void theSoundItemStepsTheVolumeDownToOffAndBackOn() throws Exception {
        Game g = Game.toMainMenu();
        MainPRG m = g.m;
        Field field = MainPRG.class.getDeclaredField("sound");
        field.setAccessible(true);
        SoundManager sound = (SoundManager) field.get(m);
        assertTrue(sound.volumeSupported);
        g.until(() -> sound.isPlaying(1));
        // Four presses take the label through 80, 60, 40 and 20; at 20% per volume step, 5 is
        // 100%.
        for (int percent = 80; percent > 0; percent -= 20) {
            g.choose("Sound");
            // The lambda needs an effectively final copy of the loop variable.
            int expected = percent;
            g.until(() -> ("Sound " + expected + "%").equals(m.menu_item[2]));
        }
        g.choose("Sound");
        g.until(() -> "Sound Off".equals(m.menu_item[2]));
        assertFalse(MainPRG.soundOn);
        assertFalse("music stops when off", sound.isPlaying(1));
        g.choose("Sound");
        g.until(() -> "Sound 100%".equals(m.menu_item[2]));
        assertTrue(MainPRG.soundOn);
        assertEquals(5, MainPRG.volume);
        g.until(() -> sound.isPlaying(1));
    }
}
