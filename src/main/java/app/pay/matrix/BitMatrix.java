/*
 * A grid of byte cells indexed by x and y, with a text dump for checking its contents.
 */
package app.pay.matrix;

public final class BitMatrix {
    /**
     * Indexed as rows[y][x], so the outer array has height entries and each row has width.
     */
    public final byte[][] rows;
    public final int width;
    public final int height;

    public BitMatrix(int xs, int ys){
        rows = new byte[ys][xs];
        width = xs;
        height = ys;
    }

    public byte get(int x, int y){
        return rows[y][x];
    }

    public void set(int x, int y, int val){
        rows[y][x] = (byte)val;
    }

    public void setBoolean(int x, int y, boolean val){
        rows[y][x] = (byte)(val?1:0);
    }

    @Override
    public String toString() {
        // Each cell adds two characters, so a 2 by 1 matrix holding 1 and 0 prints " 1 0" and a
        // newline.
        StringBuilder result = new StringBuilder(width * 2 * height + 2);
        for (int i = 0; i < height; i++) {
            byte[] row = rows[i];
            for (int j = 0; j < width; j++) {
                byte value = row[j];
                switch (value) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two spaces, which keeps the columns
                    // lined up.
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
