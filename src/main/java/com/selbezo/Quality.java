/*
 * Orders the rarity tiers and gives each one a display RGB color, a chat formatting and a
 * translation key.
 */
package com.selbezo;

import java.util.Locale;
import net.minecraft.ChatFormatting;

/** Rarity tiers, from green (lowest) to gold (highest). */
public enum Quality {
    /**
     * Declaration order is the rank: code that compares ordinal() treats a later constant as
     * rarer.
     */
    GREEN(0x4BDE6A, ChatFormatting.GREEN),
    BLUE(0x4B7BEC, ChatFormatting.BLUE),
    PURPLE(0xA855F7, ChatFormatting.DARK_PURPLE),
    PINK(0xF04AA6, ChatFormatting.LIGHT_PURPLE),
    RED(0xE53935, ChatFormatting.RED),
    GOLD(0xFFD54A, ChatFormatting.GOLD);

    private final int color;
    private final ChatFormatting formatting;

    Quality(int color, ChatFormatting formatting) {
        this.color = color;
        this.formatting = formatting;
    }

    public int color() { return color; }

    public ChatFormatting formatting() { return formatting; }

    /**
     * For example, GOLD yields "quality.mc_box.gold".
     */
    public String translationKey() { return "quality.mc_box." + name().toLowerCase(Locale.ROOT); }
}
