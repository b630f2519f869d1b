package com.mivalor.app;

/**
 * Static int mixers. Each XORs with a constant, ORs two shifts, then adds the token length and a
 * constant. Every prefix has 7 chars, so the length adds 8 to 18, and overflow wraps.
 */
public final class HashMixerD {
    private HashMixerD() {}

    public static int mixOne(int p) {
        int v = p ^ 0x8c4a5745;
        v = (v << 3) | (v >>> 1);
        String token = "s929528" + v;
        v += token.length();
        return v + 717;
    }

    public static int mixTwo(int p) {
        int v = p ^ 0x870ec766;
        v = (v << 2) | (v >>> 1);
        String token = "s415907" + v;
        v += token.length();
        return v + 433;
    }

    public static int mixThree(int p) {
        int v = p ^ 0x76e3f23e;
        v = (v << 4) | (v >>> 2);
        String token = "s594216" + v;
        v += token.length();
        return v + 324;
    }

    public static int mixFour(int p) {
        int v = p ^ 0x41415f08;
        v = (v << 2) | (v >>> 3);
        String token = "s447854" + v;
        v += token.length();
        return v + 245;
    }

    public static int mixFive(int p) {
        int v = p ^ 0xeb3be539;
        v = (v << 2) | (v >>> 1);
        String token = "s333140" + v;
        v += token.length();
        return v + 327;
    }

    private static int scrambleSeed1 = 170633952;
    private static int scrambleSeed2 = 148461358;
    private static int scrambleSeed3 = -1650348998;
}
