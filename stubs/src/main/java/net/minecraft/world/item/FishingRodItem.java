// Stand-in for the host (Minecraft): the item class the mod tells apart with instanceof.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
