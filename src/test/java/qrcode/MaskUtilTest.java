package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The mask penalty rules score runs, blocks, finder-like patterns and the dark/light balance. */
public class MaskUtilTest {

    private static ByteMatrix matrix(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                matrix.getArray()[y][x] = (byte) (rows[y].charAt(x) - '0');
            }
        }
        return matrix;
    }

    @Test
    public void scoresEachRule() {
        ByteMatrix matrix = matrix(
                "00001011101",
                "11111111000",
                "01010101011");
        // The second row's run of 8 ones scores 3 + 3; runs of 4 or less and the 3-cell columns score nothing.
        assertEquals(6, MaskUtil.computeRunPenalty(matrix));
        // One 2x2 block of ones, at columns 6-7 of the first two rows.
        assertEquals(3, MaskUtil.computeBlockPenalty(matrix));
        // The first row is 1011101 after four light cells.
        assertEquals(40, MaskUtil.computeFinderPenalty(matrix));
        // 19 dark of 33 cells is 58%: one whole 5% step away from half.
        assertEquals(10, MaskUtil.computeBalancePenalty(matrix));
        // Mask 0 flips the cells whose x + y is even.
        assertTrue(MaskUtil.isDataMasked(0, 1, 1));
        assertFalse(MaskUtil.isDataMasked(0, 0, 1));
    }
}
