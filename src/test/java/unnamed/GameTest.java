/*
 * Drives the running game from the test thread by calling the canvas's key callbacks directly,
 * then polling in bounded 25 ms sleeps for the game loop to react. Sent messages are read from the
 * file named by the sms.log property, set before any test, where the SMS connection appends one
 * line per message: address, tab, text. Purchase tests seed a fee record, buy through the order
 * screen and compare messages with in-memory and stored counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.game.engine.midlet.StartMidlet;

/** The running game, driven through its canvas's keys. */
@RunWith(EmulatorRunner.class)
public class GameTest {

    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static File smsLog;

    /**
     * Read when JUnit creates each test instance, after the runner has already started the game.
     */
    private final GameCanvas canvas = GameData.currentScene;

    @BeforeClass
    public static void recordMessages() throws Exception {
        smsLog = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", smsLog.getPath());
    }

    @Test
    public void startMakesTheCanvasCurrent() {
        assertTrue(GameData.midlet instanceof StartMidlet);
        assertSame(GameData.currentScene, GameData.display.getCurrent());
    }

    @Test
    public void mainScreenOpensTheChosenItem() throws Exception {
        choose(3);
        press(canvas.getKeyCode(Canvas.UP));
        assertEquals(2, canvas.chosen);
        press(LEFT_SOFT);
        awaitOrderScreen(true);
        assertEquals(2, OrderScreen.getIndex(canvas.order));
        press(RIGHT_SOFT);
        awaitOrderScreen(false);
    }

    @Test
    public void keyZeroOpensMoreGames() throws Exception {
        press(Canvas.KEY_NUM0);
        // Checked right after press, which returns at once because key 0 sets no soft-key flag.
        assertTrue(canvas.urlOpened);
    }

    @Test
    public void ruleModeSendsTheFreeMessageFirstAndRestartsFromZero() throws Exception {
        PaymentResult fee = seed(0, true);
        String free = fee.freeCode + "\t" + fee.freeContent;
        String paid = fee.feeCode + "\t" + fee.feeContent;
        buy(0, new String[] { free, paid, paid });
        assertEquals(0, OrderScreen.getCounts()[0]);
        assertEquals(0, storedCount(0));
    }

    @Test
    public void fuzzyModeSendsOnlyToTheFeeNumberAndKeepsTheCount() throws Exception {
        PaymentResult fee = seed(1, false);
        buy(1, new String[] { fee.feeCode + "\t" + fee.feeContent });
        assertEquals(1, OrderScreen.getCounts()[1]);
        assertEquals(1, storedCount(1));
    }

    /** Orders item index from the main screen until 购买成功 and returns to the main screen. */
    private void buy(int index, String[] expected) throws Exception {
        // Counting from the current log length ignores lines left by earlier tests in the shared
        // file.
        int before = sentMessages().size();
        choose(index);
        press(LEFT_SOFT);
        awaitOrderScreen(true);
        // Round n presses left soft to send and right soft to go back, then needs exactly n new
        // log lines, the last equal to expected[n-1], and, except after the final round, a count
        // of n.
        for (int n = 1; n <= expected.length; n++) {
            press(LEFT_SOFT); // 点播
            press(RIGHT_SOFT); // 返回 once sent
            List<String> sent = sentMessages();
            assertEquals(before + n, sent.size());
            assertEquals(expected[n - 1], sent.get(before + n - 1));
            if (n < expected.length) {
                assertEquals(n, OrderScreen.getCounts()[index]);
                assertEquals(n, storedCount(index));
            }
        }
        awaitOrderScreen(false);
        assertTrue(canvas.bought[index]);
    }

    private void choose(int index) throws Exception {
        // Seven UP presses reach row 0 from any of the seven rows, as UP stops at 0.
        for (int i = 0; i < 7; i++) {
            press(canvas.getKeyCode(Canvas.UP));
        }
        for (int i = 0; i < index; i++) {
            press(canvas.getKeyCode(Canvas.DOWN));
        }
        assertEquals(index, canvas.chosen);
    }

    /** Presses and releases a key, then waits, bounded, for the game loop to consume it. */
    private void press(int keyCode) throws InterruptedException {
        // Waits at most 200 polls of 25 ms, about 5 seconds; keys that set no soft-key flag return
        // at once.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        for (int i = 0; i < 200 && (GameCanvas.leftSoftKeyPressed || GameCanvas.rightSoftKeyPressed); i++) {
            Thread.sleep(25);
        }
        assertFalse("key not consumed", GameCanvas.leftSoftKeyPressed || GameCanvas.rightSoftKeyPressed);
    }

    private void awaitOrderScreen(boolean open) throws InterruptedException {
        for (int i = 0; i < 200 && (canvas.order != null) != open; i++) {
            Thread.sleep(25);
        }
        assertEquals(open, canvas.order != null);
    }

    /** Stores a fee record for item index, so that its order screen opens in the wanted mode. */
    private static PaymentResult seed(int index, boolean withFreeCode) throws Exception {
        PaymentResult fee;
        do {
            // Loops until createPayment gives the wanted kind of result; without a free code both
            // free fields are stored as empty strings.
            fee = PaymentCodes.createPayment("517", "012", "01", "102", "2");
        } while ((fee.freeCode != null) != withFreeCode);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(withFreeCode ? fee.freeCode : "");
        out.writeUTF(withFreeCode ? fee.freeContent : "");
        out.writeUTF(fee.feeCode);
        out.writeUTF(fee.feeContent);
        out.writeInt(fee.count);
        out.writeInt(fee.unitPrice);
        out.writeUTF(fee.hint);
        RecordStorage.write("feewap" + index, bytes.toByteArray());
        return fee;
    }

    private static int storedCount(int index) throws Exception {
        // All counts sit in record 1 of store feewap as consecutive ints, so item index starts at
        // byte 4 * index, e.g. item 1 at bytes 4 to 7.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStorage.read("feewap", 1)));
        in.skipBytes(4 * index);
        return in.readInt();
    }

    private static List<String> sentMessages() throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(smsLog), "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.add(line);
        }
        in.close();
        return lines;
    }
}
