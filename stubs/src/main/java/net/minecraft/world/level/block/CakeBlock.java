// Stand-in for the host (Minecraft): the cake block, eaten in bites.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class CakeBlock extends Block {
    public static final Property<Integer> BITES = new Property<>("bites");

    public CakeBlock() {
        super(BITES);
    }
}
