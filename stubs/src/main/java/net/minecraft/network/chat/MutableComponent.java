// Stand-in for Minecraft 1.21.1: MutableComponent, literal or translated text with a colour.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting color;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.color = formatting;
        return this;
    }

    @Override
    public ChatFormatting getColor() {
        return color;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        try {
            return String.format(Language.getOrDefault(key), shown);
        } catch (java.util.IllegalFormatException e) {
            // On a bad format string this gives the key; Minecraft shows the translated text
            // unformatted.
            return key;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
