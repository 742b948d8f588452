package cpw.mods.fml.common.event;

import java.io.File;

/** Stand-in for FML's pre-initialization event. */
public class FMLPreInitializationEvent {

    private final File configDir;

    public FMLPreInitializationEvent(File configDir) { this.configDir = configDir; }

    /** The config directory, GAMEDIR/config. */
    public File getModConfigurationDirectory() { return configDir; }
}
