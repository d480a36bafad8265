/*
 * Checks CrossAnimation timing under the emulator runner: nineteen advances leave it running, and
 * the twentieth sets finished with frame at 9.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class CrossAnimationTest {

    @Test
    public void finishesOnFrameNineAfterTwentyAdvances() {
        CrossAnimation cross = new CrossAnimation(120, 160);
        for (int i = 0; i < 19; i++) {
            cross.advance();
        }
        assertFalse(cross.finished);
        cross.advance();
        assertTrue(cross.finished);
        assertEquals(9, cross.frame);
    }
}
