/*
 * Returns uniform integers in [0, n) from Random's 31-bit generator; non-power-of-two bounds
 * redraw any value whose remainder would favour low results.
 */
package belnovio.util;

import java.util.Random;

public final class SafeRandom extends Random {

    public final  int nextBoundedInt(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        if ((n & -n) == n) {  // i.e., n is a power of 2
            return (int)((n * (long)next(31)) >> 31);
        }
        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }
}
