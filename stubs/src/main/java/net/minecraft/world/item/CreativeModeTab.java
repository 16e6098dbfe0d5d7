// Stand-in for the host (Minecraft): a creative inventory tab.
package net.minecraft.world.item;

public final class CreativeModeTab {
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    private CreativeModeTab() {}
}
