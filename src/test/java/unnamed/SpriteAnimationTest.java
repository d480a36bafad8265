/*
 * Tests SpriteAnimation and SpriteData on sample resources under the emulator, with a fresh sprite
 * for each test since JUnit builds a new instance per method. Timing is checked with real sleeps,
 * bounds by setting posX and posY directly, and drawing by reading single pixels back from an
 * offscreen image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Uses the sample sprite: action 0 timed, frames 0 and 1 for 200 ms each; action 1 frame 1 mirrored. */
@RunWith(EmulatorRunner.class)
public class SpriteAnimationTest {

    private static final int SPRITE_COLOUR = 0x50c8dc;

    private final SpriteAnimation sprite = new SpriteAnimation("/sprite/sample.spx", "/sprite/sample.png");

    @Test
    public void timedStepsAdvanceAfterTheirDurationAndWrap() throws Exception {
        // Two quick updates stay on step 0 since 200 ms have not passed; each 250 ms sleep exceeds
        // one step, moving to 1 and then wrapping to 0.
        sprite.setAction((byte) 0);
        sprite.update();
        sprite.update();
        assertEquals(0, sprite.step);
        Thread.sleep(250);
        sprite.update();
        assertEquals(1, sprite.step);
        sprite.update();
        Thread.sleep(250);
        sprite.update();
        assertEquals(0, sprite.step);
    }

    @Test
    public void actionsAndStepsOutOfRangeThrow() {
        // -1 and 2 lie just outside 0 and 1, the valid range for both actions and steps here.
        byte[] actions = { -1, 2 };
        for (int i = 0; i < actions.length; i++) {
            try {
                sprite.setAction(actions[i]);
                fail("action " + actions[i]);
            } catch (IndexOutOfBoundsException expected) {
            }
            try {
                sprite.setStep(actions[i]);
                fail("step " + actions[i]);
            } catch (IndexOutOfBoundsException expected) {
            }
        }
    }

    @Test
    public void boundsFollowTheSpriteTransform() {
        sprite.setAction((byte) 0);
        sprite.posX = 100;
        sprite.posY = 50;
        // Action 0 at (100, 50) is 16 wide and 16 high, spanning x 92 to 108 and y 34 to 50;
        // action 1 spans 78 to 110, 32 wide.
        assertEquals(34, sprite.getTop());
        assertEquals(50, sprite.getBottom());
        assertEquals(92, sprite.getLeft());
        assertEquals(108, sprite.getRight());
        sprite.setAction((byte) 1);
        assertEquals(78, sprite.getLeft());
        assertEquals(110, sprite.getRight());
        assertEquals(32, sprite.getWidth());
    }

    @Test
    public void drawMirrorsThePartsUnderTransformTwo() {
        sprite.setAction((byte) 0);
        sprite.setStep((byte) 1);
        // Drawn at x 32, step 1 of action 0 paints column 50 and not 12; action 1 paints the
        // reverse.
        assertTrue(drawnAt(50) && !drawnAt(12));
        sprite.setAction((byte) 1);
        assertTrue(drawnAt(12) && !drawnAt(50));
    }

    @Test
    public void splitTexturesLoadAnImagePerTile() {
        // The test sprite has one tile, which "/ui/rect.png" names as /ui/rect0.png.
        SpriteData split = new SpriteData("/sprite/split.spx", "/ui/rect.png");
        assertTrue(split.splitImages && split.images[0].getWidth() == 8);
    }

    /** Draws the sprite at (32, 24) into a new image and tells whether column x at y=16 was painted. */
    private boolean drawnAt(int x) {
        Image image = Image.createImage(64, 32);
        sprite.draw(image.getGraphics(), 32, 24);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, 16, 1, 1);
        return (pixel[0] & 0xffffff) == SPRITE_COLOUR;
    }
}
