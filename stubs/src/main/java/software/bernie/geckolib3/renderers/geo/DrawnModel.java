package software.bernie.geckolib3.renderers.geo;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Stand-in for the GeckoLib backport's drawing: each draw of a model is recorded here, with the modelview matrix. */
public final class DrawnModel {

    public static final List<DrawnModel> LOG = new ArrayList<DrawnModel>();

    public final ResourceLocation model;
    public final ResourceLocation texture;
    /** The modelview matrix, column-major. */
    public final float[] matrix = new float[16];

    private DrawnModel(ResourceLocation model, ResourceLocation texture) {
        this.model = model;
        this.texture = texture;
        FloatBuffer buf = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, buf);
        buf.get(matrix);
    }

    /** Draws a model: records it. */
    public static void record(ResourceLocation model, ResourceLocation texture) {
        LOG.add(new DrawnModel(model, texture));
    }

    /** The last model drawn, or null. */
    public static DrawnModel last() { return LOG.isEmpty() ? null : LOG.get(LOG.size() - 1); }
}
