package com.mivalor.app;

/**
 * Static int mixers. Each XORs with a constant, ORs two shifts, then adds the token length and a
 * constant. Every prefix has 7 chars, so the length adds 8 to 18.
 */
public final class HashMixerB {
    private HashMixerB() {}

    public static int mixOne(int p) {
        int v = p ^ 0x4b4ebc68;
        v = (v << 3) | (v >>> 3);
        String token = "s806899" + v;
        v += token.length();
        return v + 450;
    }

    public static int mixTwo(int p) {
        int v = p ^ 0xb416c552;
        v = (v << 4) | (v >>> 1);
        String token = "s326684" + v;
        v += token.length();
        return v + 559;
    }

    public static int mixThree(int p) {
        int v = p ^ 0xf91d9e72;
        v = (v << 4) | (v >>> 3);
        String token = "s862715" + v;
        v += token.length();
        return v + 971;
    }

    public static int mixFour(int p) {
        int v = p ^ 0x298dcd82;
        v = (v << 4) | (v >>> 2);
        String token = "s269173" + v;
        v += token.length();
        return v + 434;
    }

    private static int scrambleSeed1 = 1913118315;
    private static int scrambleSeed2 = -1449851925;
}
