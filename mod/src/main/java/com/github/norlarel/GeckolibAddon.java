/*
 * Handlers for the mod lifecycle. Pre-initialization stores this instance and the mod
 * configuration directory. Initialization calls the sided proxy's init. Post-initialization passes
 * the stored directory to ExtendedItemsRegistry.run. Server start registers the geckoreload
 * command. postInit relies on preInit having run first, since configDir is set only there.
 */
package com.github.norlarel;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;

import java.io.File;

/**
 * Earlier copy of the entry. GeckolibAddonMod is the @Mod with this modid, so this copy carries no
 * such annotation of its own.
 */
public class GeckolibAddon {

    public static final String MODID = "geckoaddon";

    public static GeckolibAddon instance;

    /**
     * The annotation names AddonClientProxy for the client side and CommonProxy for the server
     * side, and init calls whichever instance this field holds.
     */
    @SidedProxy(clientSide = "com.github.norlarel.AddonClientProxy", serverSide = "com.github.norlarel.CommonProxy")
    public static CommonProxy proxy;

    private File configDir;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        instance = this;
        this.configDir = event.getModConfigurationDirectory();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init();
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        ExtendedItemsRegistry.run(this.configDir);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new GeckoReloadCommand());
    }
}
