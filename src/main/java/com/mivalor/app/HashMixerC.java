package com.mivalor.app;

/**
 * Static int mixers. Each XORs with a constant, ORs two shifts, then adds the token length and a
 * constant. Every prefix has 7 chars, so the length adds 8 to 18. Overflow wraps silently, and no
 * input is rejected.
 */
public final class HashMixerC {
    private HashMixerC() {}

    public static int mixOne(int p) {
        int v = p ^ 0xfcf1c793;
        v = (v << 1) | (v >>> 3);
        String token = "s657063" + v;
        v += token.length();
        return v + 961;
    }

    public static int mixTwo(int p) {
        int v = p ^ 0x7b6a2e1b;
        v = (v << 1) | (v >>> 3);
        String token = "s184727" + v;
        v += token.length();
        return v + 708;
    }

    public static int mixThree(int p) {
        int v = p ^ 0xf6f73454;
        v = (v << 1) | (v >>> 1);
        String token = "s584094" + v;
        v += token.length();
        return v + 5;
    }

    public static int mixFour(int p) {
        int v = p ^ 0x340ea19c;
        v = (v << 3) | (v >>> 2);
        String token = "s319827" + v;
        v += token.length();
        return v + 516;
    }

    public static int mixFive(int p) {
        int v = p ^ 0x8a83c99a;
        v = (v << 3) | (v >>> 3);
        String token = "s720738" + v;
        v += token.length();
        return v + 723;
    }

    public static int mixSix(int p) {
        int v = p ^ 0x939fb630;
        v = (v << 2) | (v >>> 3);
        String token = "s868450" + v;
        v += token.length();
        return v + 975;
    }

    private static int scrambleSeed1 = -295141847;
    private static int scrambleSeed2 = 1831311040;
}
