package qrcode;

/**
 * A grid of cells, one byte each, read by MaskUtil's penalty rules: rows first, so getArray()[y][x] is the cell
 * at column x, row y. The array is the matrix itself: writing into it changes the matrix.
 */
final class ByteMatrix {

    private final byte[][] bytes;
    private final int width;
    private final int height;

    ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    byte[][] getArray() {
        return bytes;
    }
}
