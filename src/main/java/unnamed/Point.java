/*
 * A pair of byte coordinates with value equality, so points can be compared and used as hash keys.
 */
package unnamed;

public final class Point {
    public byte x;
    public byte y;

    public Point(int x, int y) {
        this.x = (byte) x;
        this.y = (byte) y;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }

        Point p = (Point) o;

        if ((this.x == p.x) && (this.y == p.y)) {
            return true;
        }

        return false;
    }

    /**
     * For example (3,4) hashes to 0x304, which is 772.
     */
    public final int hashCode() {
        return (this.x << 8) | this.y;
    }

    public final String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
