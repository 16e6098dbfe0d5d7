// Stand-in for the host (Minecraft): a player's abilities; instabuild is creative mode.
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean instabuild;
}
