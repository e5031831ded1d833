package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's Component, not the class: a text made of a translation key (or a key
 * binding, or literal text), its arguments and its formatting. There are no language files, so
 * getString() gives the key with its arguments, which is what a check can read.
 */
public final class Component {
    private final String kind;
    private final String text;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    private Component(String kind, String text, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component("translatable", key, args);
    }

    public static Component literal(String text) {
        return new Component("literal", text, new Object[0]);
    }

    public static Component keybind(String name) {
        return new Component("keybind", name, new Object[0]);
    }

    /** The translation key, key binding name or literal text. */
    public String getKey() {
        return this.text;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public List<ChatFormatting> getStyles() {
        return this.styles;
    }

    public Component withStyle(ChatFormatting... formats) {
        this.styles.addAll(Arrays.asList(formats));
        return this;
    }

    /** The key, followed by its arguments in brackets when it has any. */
    public String getString() {
        if (this.args.length == 0) {
            return this.text;
        }
        StringBuilder builder = new StringBuilder(this.text).append('[');
        for (int i = 0; i < this.args.length; i++) {
            builder.append(i == 0 ? "" : ", ").append(this.args[i] instanceof Component component ? component.getString() : this.args[i]);
        }
        return builder.append(']').toString();
    }

    @Override
    public String toString() {
        return this.kind + "{" + getString() + "}";
    }
}
