// Stand-in for Minecraft's ResourceLocation (stubs/): a checked namespace:path id.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace, path;
    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryBuild(namespace, path);
        // IllegalArgumentException here; Minecraft throws its own ResourceLocationException, which
        // a catch of IllegalArgumentException would miss.
        if (id == null) throw new IllegalArgumentException("Invalid resource location " + namespace + ":" + path);
        return id;
    }
    public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath("minecraft", path); }
    public static ResourceLocation parse(String text) {
        int i = text.indexOf(':');
        return i < 0 ? withDefaultNamespace(text) : fromNamespaceAndPath(i == 0 ? "minecraft" : text.substring(0, i), text.substring(i + 1));
    }
    public static ResourceLocation tryParse(String text) {
        try { return text == null ? null : parse(text); } catch (IllegalArgumentException e) { return null; }
    }
    public static ResourceLocation tryBuild(String namespace, String path) {
        return namespace != null && path != null && valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
    }
    private static boolean valid(String s, boolean path) {
        if (s.isEmpty() && !path) return false;
        for (char c : s.toCharArray()) if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) return false;
        return true;
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
