// Stand-in for the host (Minecraft): the item class the mod tells apart with instanceof.
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Properties properties) {
        super(properties);
    }
}
