// Stand-in for Minecraft's Component (stubs/): chat text; getString() gives the literal text, or the translation key with its arguments.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    static MutableComponent literal(String text) { return new MutableComponent(text, null); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args); }
    static MutableComponent empty() { return literal(""); }
}
