// Stand-in for the host (Minecraft): something reloaded with the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Run by the host on every data pack load. */
    void reload(ResourceManager resourceManager);
}
