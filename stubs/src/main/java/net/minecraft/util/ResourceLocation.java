package net.minecraft.util;

/** Stand-in for Minecraft 1.6.4's ResourceLocation: a domain and a path, "minecraft" by default. */
public class ResourceLocation {

    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        this.domain = colon < 0 ? "minecraft" : location.substring(0, colon);
        this.path = colon < 0 ? location : location.substring(colon + 1);
    }

    /** The path. */
    public String func_110623_a() { return path; }

    /** The domain. */
    public String func_110624_b() { return domain; }

    @Override
    public String toString() { return domain + ":" + path; }

    @Override
    public boolean equals(Object o) {
        // Compares the joined text, so domain "a:b" with path "c" equals domain "a" with path
        // "b:c"; Minecraft compares each part separately.
        return o instanceof ResourceLocation && toString().equals(o.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
