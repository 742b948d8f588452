package net.minecraft.util;

/** Stand-in for Minecraft 1.6.4's ChatMessageComponent: a plain text chat message. */
public class ChatMessageComponent {

    private final String text;

    private ChatMessageComponent(String text) { this.text = text; }

    /** A message from plain text. */
    public static ChatMessageComponent func_111066_d(String text) { return new ChatMessageComponent(text); }

    @Override
    public String toString() { return text; }
}
