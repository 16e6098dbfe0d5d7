// Stand-in for the host (Minecraft): a player; what it would show or play is printed by the host.
package net.minecraft.world.entity.player;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.host.Host;

public class Player {
    private final Level level;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final RandomSource random = RandomSource.create();
    /**
     * Nothing in this stub sets this field, so the off-hand always holds EMPTY, unlike Minecraft,
     * where the off-hand is an inventory slot that can hold any item.
     */
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown;

    public Player(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public RandomSource getRandom() { return random; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Host.print((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public void drop(ItemStack stack, boolean traceItem) {
        Host.print("[drop] " + stack);
    }

    /**
     * Volume and pitch are ignored in this stub.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Host.print("[sound] " + sound.getLocation());
    }
}
