/*
 * Maps the fraction of durability lost to a named wear tier and gives each tier its translation
 * key.
 */
package com.selbezo;

import java.util.Locale;

/** Wear tiers by the fraction of durability lost. */
public enum WearTier {
    FACTORY_NEW(0.00D, 0.07D),
    MINIMAL_WEAR(0.07D, 0.15D),
    FIELD_TESTED(0.15D, 0.38D),
    WELL_WORN(0.38D, 0.45D),
    BATTLE_SCARRED(0.45D, 1.00D),
    INDESTRUCTIBLE(0.00D, 0.00D);

    private final double min;
    private final double max;

    WearTier(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Ranges are half-open, so 0.07 gives MINIMAL_WEAR. INDESTRUCTIBLE is never returned here, and
     * losses of 1.0, negative losses and NaN match no range and fall back to BATTLE_SCARRED.
     */
    public static WearTier fromLoss(double loss) {
        for (WearTier tier : values()) {
            if (tier != INDESTRUCTIBLE && loss >= tier.min && loss < tier.max) {
                return tier;
            }
        }
        return BATTLE_SCARRED;
    }

    public String translationKey() { return "wear.mc_box." + name().toLowerCase(Locale.ROOT); }
}
