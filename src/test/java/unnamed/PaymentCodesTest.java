/*
 * Checks PaymentCodes.createPayment argument validation and the shape of its results, whose kind,
 * with or without a free code, varies between calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PaymentCodesTest {

    @Test
    public void eachArgumentCheckThrows() {
        // Each row breaks one rule: a null first or last argument, lengths two, one and four where
        // three, two and three are accepted, a non-digit, and last values 100 and 3.
        String[][] bad = {
                { null, "012", "01", "102", "2" },
                { "51", "012", "01", "102", "2" },
                { "517", "0x2", "01", "102", "2" },
                { "517", "012", "1", "102", "2" },
                { "517", "012", "01", "1020", "2" },
                { "517", "012", "01", "102", null },
                { "517", "012", "01", "102", "100" },
                { "517", "012", "01", "102", "3" } };
        for (int i = 0; i < bad.length; i++) {
            try {
                PaymentCodes.createPayment(bad[i][0], bad[i][1], bad[i][2], bad[i][3], bad[i][4]);
                // fail throws AssertionError, which the catch below does not take, so any accepted
                // row ends the test.
                fail("accepted case " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void countIsAmountOverPriceAndAnXDestinationAddsTheFreeCode() {
        boolean sawFree = false;
        boolean sawFuzzy = false;
        for (int i = 0; i < 100000 && !(sawFree && sawFuzzy); i++) {
            PaymentResult fee = PaymentCodes.createPayment("123", "456", "78", "901", "8");
            // Integer division, e.g. unit price 2 must give count 4.
            assertEquals(8 / fee.unitPrice, fee.count);
            assertTrue(fee.feeCode, fee.feeCode.matches("[0-9]+"));
            if (fee.freeCode != null) {
                sawFree = true;
                assertTrue(fee.freeCode, fee.freeCode.matches("[0-9]+"));
                // The four codes joined make 12345678901, which the free content carries followed
                // by -8; with no free code the fee content carries it instead.
                assertTrue(fee.freeContent, fee.freeContent.matches("[A-Z]+12345678901[A-Z]+-8"));
                assertFalse(fee.feeContent.indexOf("12345678901") >= 0);
            } else {
                sawFuzzy = true;
                assertTrue(fee.feeContent, fee.feeContent.matches("[A-Z]+12345678901[A-Z]+"));
            }
        }
        assertTrue(sawFree && sawFuzzy);
    }
}
