// Stand-in for the host (Minecraft): a status effect, beneficial or harmful.
package net.minecraft.world.effect;

public final class MobEffect {
    private final boolean beneficial;

    public MobEffect(boolean beneficial) {
        this.beneficial = beneficial;
    }

    public boolean isBeneficial() { return beneficial; }
}
