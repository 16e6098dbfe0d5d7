/*
 * Mod entry point. The constructor registers the item, sound and loot modifier registries and
 * their listeners on the mod bus, and adds client-only handlers. It then registers the server and
 * client config specs and prepares the catalog editor under the config directory. id builds names
 * in the mc_box namespace.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;
import com.selbezo.client.ClientModEvents;
import com.selbezo.loot.ModLootModifiers;
import com.selbezo.network.ModNetworking;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(SelbeZo.MODID)
public final class SelbeZo {
    public static final String MODID = "mc_box";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SelbeZo(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModLootModifiers.SERIALIZERS.register(modBus);
        modBus.addListener(ModItems::addCreativeTabContents);
        modBus.addListener(ModNetworking::register);

        // Guarded by the physical side so client-only classes are touched only on a client.
        if (FMLEnvironment.dist == Dist.CLIENT) ClientModEvents.register(modBus);

        container.registerConfig(ModConfig.Type.SERVER, SelbeZoConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, SelbeZoClientConfig.SPEC);
        CatalogEditor.init(FMLPaths.CONFIGDIR.get());
        LOGGER.info("MC Box initialized");
    }

    /**
     * For example, id("grass_case") yields mc_box:grass_case.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
