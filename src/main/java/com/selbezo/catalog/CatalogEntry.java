package com.selbezo.catalog;

import com.selbezo.Quality;

import net.minecraft.world.item.Item;

/**
 * One catalog item with its pool flags. The score is the computed one, kept even when the quality
 * comes from an override.
 */
public record CatalogEntry(Item item, boolean weapon, boolean equipment, boolean food, double score, Quality quality) {
}
