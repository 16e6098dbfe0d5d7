package com.selbezo;

/** Item categories used when a case is assembled. */
public enum PoolType {
    ALL,
    WEAPON,
    EQUIPMENT,
    /**
     * The game tests require every entry returned for FOOD to report food().
     */
    FOOD
}
