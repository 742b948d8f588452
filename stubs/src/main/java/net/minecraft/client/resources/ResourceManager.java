package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.minecraft.util.ResourceLocation;

/** Stand-in for Minecraft 1.6.4's resource manager: opens assets/DOMAIN/PATH from the class path. */
public class ResourceManager {

    /** The resource at a location; a missing one throws. */
    public Resource func_110536_a(ResourceLocation loc) throws IOException {
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + loc.func_110624_b() + "/" + loc.func_110623_a());
        if (url == null) throw new FileNotFoundException(loc.toString());
        return new Resource(url);
    }

    /** Stand-in for Minecraft 1.6.4's Resource. */
    public static class Resource {
        private final URL url;

        Resource(URL url) { this.url = url; }

        /** Opens the resource. */
        public InputStream func_110527_b() throws IOException { return url.openStream(); }
    }
}
