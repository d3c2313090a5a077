package qrcode;

/**
 * Mask penalty rules. Rules 3 and 4 count a cell as dark only when it equals 1.
 */
final class MaskUtil {

    // Penalty weights
    private static final int N1 = 3;
    private static final int N2 = 3;
    private static final int N3 = 40;
    private static final int N4 = 10;

    /**
     * Apply mask penalty rule 1 and return the penalty. Find repetitive cells with the same color and
     * give penalty to them. Example: 00000 or 11111.
     */
    static int computeRunPenalty(ByteMatrix mtx) {
        // Rows and columns are scored separately, so a cell can count in both.
        return computeRunPenaltyDir(mtx, true) + computeRunPenaltyDir(mtx, false);
    }

    // Scans rows when dir is true, columns otherwise.
    private static int computeRunPenaltyDir(ByteMatrix mtx, boolean dir) {
        int penalty = 0;
        int numOfSameBit = 0;
        // -1 makes the first cell of each line start a new run.
        int lastBit = -1;
        int firstAxisSize = (dir ? mtx.getHeight() : mtx.getWidth());
        int secondAxisSize = (dir ? mtx.getWidth() : mtx.getHeight());
        byte[][] bits = mtx.getArray();
        for (int i = 0; i < firstAxisSize; i++) {
            for (int j = 0; j < secondAxisSize; j++) {
                int bit = dir ? bits[i][j] : bits[j][i];
                if (bit == lastBit) {
                    numOfSameBit++;
                } else {
                    if (numOfSameBit >= 5) {
                        // A run of 5 scores 3; a run of 7 scores 3 + 2 = 5.
                        penalty += N1 + (numOfSameBit - 5);
                    }
                    numOfSameBit = 1;  // Include the cell itself.
                    lastBit = bit;
                }
            }
            // A run reaching the end of the line is not scored inside the loop, since scoring
            // there happens only on a color change.
            if (numOfSameBit >= 5) {
                penalty += N1 + (numOfSameBit - 5);
            }
            // Runs never continue across lines.
            numOfSameBit = 0;
            lastBit = -1;
        }
        return penalty;
    }

    /**
     * Apply mask penalty rule 2 and return the penalty. Find 2x2 blocks with the same color and give
     * penalty to them. This is actually equivalent to the spec's rule, which is to find MxN blocks and
     * give a penalty proportional to (M-1)x(N-1), because this is the number of 2x2 blocks inside such
     * a block.
     */
    static int computeBlockPenalty(ByteMatrix mtx) {
        int penalty = 0;
        byte[][] bits = mtx.getArray();
        int width = mtx.getWidth();
        int height = mtx.getHeight();
        for (int y = 0; y < height - 1; y++) {
            byte[] bitsY = bits[y];
            int y1 = y + 1;
            for (int x = 0; x < width - 1; x++) {
                byte value = bitsY[x];
                int x1 = x + 1;
                if (value == bitsY[x1] && value == bits[y1][x] && value == bits[y1][x1]) {
                    penalty++;
                }
            }
        }
        // A 3x3 single-color block holds four 2x2 blocks, scoring 12.
        return N2 * penalty;
    }

    /**
     * Apply mask penalty rule 3 and return the penalty. Find consecutive runs of 1:1:3:1:1:4 starting
     * with black, or 4:1:1:3:1:1 starting with white, and give penalty to them.  If we find patterns
     * like 000010111010000, we give penalty once.
     */
    static int computeFinderPenalty(ByteMatrix mtx) {
        int penalty = 0;
        byte[][] bits = mtx.getArray();
        int width = mtx.getWidth();
        int height = mtx.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] bitsY = bits[y];
                // 1,-1,1,1,1,-1,1 and 4 dark/light spaces
                // bitsY[x] must be 1
                if (x + 6 < width &&
                        bitsY[x]         == 1 &&
                        bitsY[x +  1]    == 0 &&
                        bitsY[x +  2]    == 1 &&
                        bitsY[x +  3]    == 1 &&
                        bitsY[x +  4]    == 1 &&
                        bitsY[x +  5]    == 0 &&
                        bitsY[x +  6]    == 1 &&
                        (isLightRange(bitsY, x - 4, x) ||
                                isLightRange(bitsY, x + 7, x + 11))
                ) {
                    // Cells past the row ends count as light, so a pattern touching either end
                    // needs no light cells on that side.
                    penalty++;
                }

                // Same check down column x.
                if (y + 6 < height &&
                        bits[y]      [x] == 1 &&
                        bits[y +  1] [x] == 0 &&
                        bits[y +  2] [x] == 1 &&
                        bits[y +  3] [x] == 1 &&
                        bits[y +  4] [x] == 1 &&
                        bits[y +  5] [x] == 0 &&
                        bits[y +  6] [x] == 1 &&
                        (isLightColumnRange(bits, x, y - 4, y) ||
                                isLightColumnRange(bits, x, y + 7, y + 11))
                ) {
                    penalty++;
                }
            }
        }
        // Each match costs 40.
        return penalty * N3;
    }

    /**
     * Apply mask penalty rule 4 and return the penalty. Calculate the ratio of dark cells and give
     * penalty if the ratio is far from 50%. It gives 10 penalty for 5% distance.
     */
    static int computeBalancePenalty(ByteMatrix mtx) {
        int numDarkCells = 0;
        byte[][] bits = mtx.getArray();
        int width = mtx.getWidth();
        int height = mtx.getHeight();
        for (int y = 0; y < height; y++) {
            byte[] bitsY = bits[y];
            for (int x = 0; x < width; x++) {
                if (bitsY[x] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        int numTotalCells = mtx.getHeight() * mtx.getWidth();
        // Integer division truncates: 21x21 = 441 cells with 250 dark gives |500 - 441| * 10 / 441
        // = 1, so the penalty is 10. An empty matrix throws ArithmeticException.
        int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * N4;
    }

    /**
     * True when the mask flips the cell at column x, row y. maskPattern must be 0 to 7, otherwise
     * IllegalArgumentException.
     */
    static boolean isDataMasked(int maskPattern, int x, int y) {
        int result;
        switch (maskPattern) {
            case 0:
                result = (y + x) & 1;
                break;
            case 1:
                result = y & 1;
                break;
            case 2:
                result = x % 3;
                break;
            case 3:
                result = (y + x) % 3;
                break;
            case 4:
                // Integer division groups rows in pairs and columns in threes.
                result = ((y / 2) + (x / 3)) & 1;
                break;
            case 5:
                int temp = y * x;
                // Zero only when both terms are zero, that is when x*y is a multiple of 6, e.g. x
                // 2, y 3.
                result = temp % 3 + (temp & 1);
                break;
            case 6:
                temp = y * x;
                result = temp % 3 + (temp & 1);
                // Keeps only the parity of the sum.
                result = result & 1;
                break;
            case 7:
                temp = y * x % 3;
                // + binds tighter than &, so this is (y + x) & 1.
                result = temp + (y + x & 1);
                result = result & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return result == 0;
    }


    private static boolean isLightRange(byte[] array, int start, int end) {

        // Bounds are clamped and end is exclusive. An empty range returns true, so cells outside
        // the row count as light.
        start = Math.max(start, 0);
        end   = Math.min(end, array.length);

        for (int i = start; i < end; i++) {
            if (array[i] == 1) {
                return false;
            }
        }

        return true;
    }


    private static boolean isLightColumnRange(byte[][] mtx, int x, int start, int end) {

        start = Math.max(start, 0);
        // mtx.length is the row count; rows outside it count as light.
        end   = Math.min(end, mtx.length);

        for (int i = start; i < end; i++) {
            if (mtx[i][x] == 1) {
                return false;
            }
        }

        return true;
    }
}
