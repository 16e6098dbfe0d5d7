// Stand-in for the host (Minecraft): the item class the mod tells apart with instanceof.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
