// Stand-in for Minecraft's MutableComponent (stubs/): literal or translatable text with styles and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();
    MutableComponent(String text, Object[] args) { this.text = text; this.args = args; }
    public MutableComponent withStyle(ChatFormatting... formats) { styles.addAll(Arrays.asList(formats)); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    @Override public String getString() {
        StringBuilder b = new StringBuilder(text);
        // Minecraft puts arguments into the translated text; here they follow the key as a
        // bracketed, comma-joined list.
        if (args != null && args.length > 0)
            b.append(Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).collect(Collectors.joining(", ", "[", "]")));
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }
    @Override public String toString() { return getString(); }
}
