// Stand-in for the host (Minecraft): an entity attribute.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
}
