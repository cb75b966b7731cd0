/**
 * Integer trigonometry for a circle of 256 steps, with results scaled to 256: sin(64) == 256,
 * cos(0) == 256. Angle 0 points along +y and angle 64 along +x, so (sin, cos) of an angle is a
 * direction (x, y).
 */
public class TrigTable {
    /** 256 * sin of 0..64 steps: the first quarter circle, rounded. */
    private static final int[] SINE = {
        0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92,
        98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177,
        181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234,
        237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256,
        256
    };

    /** Any angle, wrapped to the circle. */
    public static int sin(int a) {
        a &= 255;
        if (a <= 64) return SINE[a];
        if (a <= 128) return SINE[128 - a];
        if (a <= 192) return -SINE[a - 128];
        return -SINE[256 - a];
    }

    public static int cos(int a) {
        return sin(a + 64);
    }

    /**
     * The angle 0..255 whose (sin, cos) points along (x, y); 0 for (0, 0). Accurate to one step,
     * for any int arguments.
     */
    public static int atan2(int x, int y) {
        long ax = x < 0 ? -(long) x : x;
        long ay = y < 0 ? -(long) y : y;
        if (ax == 0 && ay == 0) return 0;
        // a: angle away from the y axis, 0..64, found in the octant nearer to it
        int a = ax <= ay ? octant(ax, ay) : 64 - octant(ay, ax);
        if (y < 0) a = 128 - a;
        if (x < 0) a = -a;
        return a & 255;
    }

    /** The angle 0..32 nearest to the one whose tangent is p / q, for 0 <= p <= q, q > 0. */
    private static int octant(long p, long q) {
        // Binary search for the largest a with tan(a) <= p / q, compared as cross products.
        int lo = 0;
        int hi = 32;
        while (lo < hi) {
            int mid = (lo + hi + 1) >> 1;
            if (SINE[mid] * q <= SINE[64 - mid] * p) lo = mid;
            else hi = mid - 1;
        }
        // Then a or a + 1, whichever the direction is nearer to (the cross products are the sines
        // of the two gaps, times the same length).
        if (lo < 32 && SINE[lo + 1] * q - SINE[63 - lo] * p < SINE[64 - lo] * p - SINE[lo] * q) {
            lo++;
        }
        return lo;
    }

    /** Integer length of (dx, dy), rounded down; squares are taken in long. */
    public static int dist(int dx, int dy) {
        long n = (long) dx * dx + (long) dy * dy;
        // Square root bit by bit, two bits of n per step.
        long root = 0;
        long bit = 1L << 62;
        while (bit > n && bit > 1) bit >>= 2;
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }
}
