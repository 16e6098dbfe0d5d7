// Stand-in for the host (Mojang's Blaze3D): input kinds and the key code the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_X = 88;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    private InputConstants() {}
}
