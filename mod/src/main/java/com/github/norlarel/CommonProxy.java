/*
 * Server-side proxy whose init hook, called by GeckolibAddon.init, does nothing.
 */
package com.github.norlarel;

public class CommonProxy {

    public void init() {
    }
}
