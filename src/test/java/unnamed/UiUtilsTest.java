/*
 * Checks UiUtils line wrapping, rectangle overlap, randomRange bounds and digit alignment,
 * measuring widths from the real font so results hold at any font size.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class UiUtilsTest {

    @Test
    public void wrapTextBreaksAtNewlinesAndKeepsPunctuationWithItsLine() {
        assertArrayEquals(new String[] { "ab", "cd" }, UiUtils.wrapText("ab\ncd", 200));
        int w = Fonts.font.charWidth('甲');
        // Each limit fits two ideographs plus one mark: a trailing comma stays on its line, while
        // an opening title mark moves down with the character after it.
        assertArrayEquals(new String[] { "甲乙，", "丙丁" },
                UiUtils.wrapText("甲乙，丙丁", 2 * w + Fonts.font.charWidth('，')));
        assertArrayEquals(new String[] { "甲", "《乙" },
                UiUtils.wrapText("甲《乙", 2 * w + Fonts.font.charWidth('《')));
    }

    @Test
    public void touchingRectsOverlap() {
        // Meeting at (10, 10) counts as overlap; starting at x 11 or y 11 does not.
        assertTrue(UiUtils.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(UiUtils.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(UiUtils.rectsOverlap(0, 0, 10, 10, 0, 11, 5, 5));
    }

    @Test
    public void randomRangeReachesBothBoundsAndNothingBeyond() {
        int min = 3;
        int max = 3;
        for (int i = 0; i < 1000; i++) {
            // Both bounds are inclusive, so -3 to 3 gives seven possible values.
            int r = UiUtils.randomRange(-3, 3);
            assertTrue(r >= -3 && r <= 3);
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        assertEquals(-3, min);
        assertEquals(3, max);
    }

    @Test
    public void drawDigitsAlignsOnTheAnchor() {
        Image image = Image.createImage(120, 20);
        Graphics g = image.getGraphics();
        int w = UiUtils.digitWidth;
        UiUtils.drawDigits(g, "12", 100, 0, Graphics.RIGHT | Graphics.TOP);
        UiUtils.drawDigits(g, "3/", 40, 0, Graphics.HCENTER | Graphics.TOP);
        // Each string is two digit widths wide; 0110 means blank just outside each edge and
        // painted just inside, e.g. right-aligned at 100 it covers 100 - 2w to 99.
        assertEquals("12", "0110", painted(image, 100 - 2 * w - 1) + painted(image, 100 - 2 * w)
                + painted(image, 99) + painted(image, 100));
        assertEquals("3/", "0110", painted(image, 40 - w - 1) + painted(image, 40 - w)
                + painted(image, 40 + w - 1) + painted(image, 40 + w));
    }

    private static String painted(Image image, int x) {
        int[] pixel = new int[1];
        // Samples row 5; a new mutable image starts white, so anything other than white counts as
        // painted.
        image.getRGB(pixel, 0, 1, x, 5, 1, 1);
        return (pixel[0] & 0xffffff) == 0xffffff ? "0" : "1";
    }
}
