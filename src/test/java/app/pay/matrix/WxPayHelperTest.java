package app.pay.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WxPayHelperTest {

    @Test
    public void penaltyCountsRunsOfFiveOrMoreInBothDirections() {
        // Row 0 and column 5 set: row 0 is a run of 6 (4 points), rows 1-4 each start with a
        // run of 5 zeros (3 points each); only column 5 has a vertical run, of 5 (3 points).
        BitMatrix m = new BitMatrix(6, 5);
        for (int x = 0; x < 6; x++) {
            m.set(x, 0, 1);
        }
        for (int y = 0; y < 5; y++) {
            m.set(5, y, 1);
        }
        assertEquals(16, WxPayHelper.computePenalty(m, true));
        assertEquals(3, WxPayHelper.computePenalty(m, false));
    }

    @Test
    public void rangeAndColumnClearClampTheirBounds() {
        byte[] bits = {0, 0, 1, 0};
        assertTrue(WxPayHelper.isRangeClear(bits, -5, 2));
        assertFalse(WxPayHelper.isRangeClear(bits, 0, 3));
        assertTrue(WxPayHelper.isRangeClear(bits, 3, 10));
        byte[][] rows = {{0, 1}, {0, 0}, {1, 0}};
        assertTrue(WxPayHelper.isColumnClear(rows, 0, -1, 2));
        assertFalse(WxPayHelper.isColumnClear(rows, 0, 1, 9));
        assertTrue(WxPayHelper.isColumnClear(rows, 1, 1, 9));
    }
}
