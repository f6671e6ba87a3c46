/*
 * A repeatable random source: the sequence follows only from RND_type and RND_count.
 */
package jp.calberia.free.nstu;

public class TULib {

    /** The random numbers come from these two alone: the same pair gives the same numbers. */
    public static int RND_type, RND_count;

    /** A random number from 0 to n-1. */
    public static int RND_get(int n) {
        // The product wraps around in int; bits 16 to 30 give 0 to 32767 before the modulo, and an
        // n of 0 throws ArithmeticException.
        RND_type = RND_type * 1103515245 + 12345 + RND_count;
        return ((RND_type >>> 16) & 0x7fff) % n;
    }
}
