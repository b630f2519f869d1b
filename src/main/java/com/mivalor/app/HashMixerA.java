package com.mivalor.app;

/**
 * Static int mixers. Each XORs with a constant, ORs two shifts, then adds the token length (7 to
 * 18 here) and a constant. Results wrap on overflow.
 */
public final class HashMixerA {
    private HashMixerA() {}

    public static int mixOne(int p) {
        int v = p ^ 0x7089e415;
        v = (v << 4) | (v >>> 1);
        String token = "s197982" + v;
        v += token.length();
        return v + 179;
    }

    public static int mixTwo(int p) {
        int v = p ^ 0x8162859b;
        v = (v << 2) | (v >>> 1);
        String token = "s55733" + v;
        v += token.length();
        return v + 419;
    }

    public static int mixThree(int p) {
        int v = p ^ 0xba6626ec;
        v = (v << 4) | (v >>> 2);
        String token = "s131448" + v;
        v += token.length();
        return v + 687;
    }

    public static int mixFour(int p) {
        int v = p ^ 0x4aff4361;
        v = (v << 4) | (v >>> 2);
        String token = "s477431" + v;
        v += token.length();
        return v + 280;
    }

    private static int scrambleSeed1 = -1051723859;
}
