/*
 * Client-side proxy whose init subscribes a KeyToggleHandler to the Forge event bus.
 */
package com.github.norlarel;

import net.minecraftforge.common.MinecraftForge;

public class AddonClientProxy extends CommonProxy {

    @Override
    public void init() {
        MinecraftForge.EVENT_BUS.register(new KeyToggleHandler());
    }
}
