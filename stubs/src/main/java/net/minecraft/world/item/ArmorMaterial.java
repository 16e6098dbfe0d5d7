// Stand-in for the host (Minecraft): an armor material's defense per piece, toughness and knockback resistance.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness, float knockbackResistance) {
}
