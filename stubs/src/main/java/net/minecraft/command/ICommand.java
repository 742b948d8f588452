package net.minecraft.command;

/** Stand-in for Minecraft 1.6.4's ICommand. */
public interface ICommand extends Comparable {

    /** The name. */
    String func_71517_b();

    /** The usage line. */
    String func_71518_a(ICommandSender sender);

    /** Whether the sender may use it. */
    boolean func_71519_b(ICommandSender sender);

    /** Runs it. */
    void func_71515_b(ICommandSender sender, String[] args);
}
