// Stand-in for the host (Minecraft): a block with its state properties.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final StateDefinition stateDefinition;

    public Block(Property<?>... properties) {
        this.stateDefinition = new StateDefinition(java.util.List.of(properties));
    }

    public StateDefinition getStateDefinition() { return stateDefinition; }
}
