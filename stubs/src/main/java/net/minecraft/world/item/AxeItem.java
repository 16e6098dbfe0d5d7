// Stand-in for the host (Minecraft): the item class the mod tells apart with instanceof.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
