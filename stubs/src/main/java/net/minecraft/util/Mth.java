// Stand-in for the host (Minecraft): maths helpers.
package net.minecraft.util;

public final class Mth {
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    private Mth() {}
}
