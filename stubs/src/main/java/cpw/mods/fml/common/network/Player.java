package cpw.mods.fml.common.network;

/** Stand-in for FML's Player marker. */
public interface Player {
}
