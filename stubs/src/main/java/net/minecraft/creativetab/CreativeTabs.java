package net.minecraft.creativetab;

/** Stand-in for Minecraft 1.6.4's CreativeTabs: the three tabs the mod uses. */
public class CreativeTabs {

    /** Building blocks. */
    public static final CreativeTabs field_78030_b = new CreativeTabs("buildingBlocks");
    /** Combat. */
    public static final CreativeTabs field_78037_j = new CreativeTabs("combat");
    /** Miscellaneous. */
    public static final CreativeTabs field_78026_f = new CreativeTabs("misc");

    public final String label;

    private CreativeTabs(String label) { this.label = label; }
}
