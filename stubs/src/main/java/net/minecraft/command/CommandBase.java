package net.minecraft.command;

/** Stand-in for Minecraft 1.6.4's CommandBase. */
public abstract class CommandBase implements ICommand {
}
