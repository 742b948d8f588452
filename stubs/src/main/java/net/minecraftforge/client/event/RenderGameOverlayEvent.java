package net.minecraftforge.client.event;

/** Stand-in for Forge's RenderGameOverlayEvent. */
public class RenderGameOverlayEvent {

    public enum ElementType { TEXT }

    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) { this.type = type; }

    /** After an overlay element is drawn. */
    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type) { super(type); }
    }
}
