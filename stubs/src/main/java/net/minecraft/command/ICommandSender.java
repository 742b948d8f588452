package net.minecraft.command;

import net.minecraft.util.ChatMessageComponent;

/** Stand-in for Minecraft 1.6.4's ICommandSender: who gets the chat replies. */
public interface ICommandSender {

    /** Sends a chat message to the sender. */
    void func_70006_a(ChatMessageComponent message);
}
