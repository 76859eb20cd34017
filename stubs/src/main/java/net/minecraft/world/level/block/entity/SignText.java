// Stand-in for Minecraft 1.21.1: SignText, the four lines and colour of one side of a sign (immutable).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public final class SignText {
    private final Component[] messages;
    private final DyeColor color;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}, DyeColor.BLACK);
    }

    private SignText(Component[] messages, DyeColor color) {
        this.messages = messages;
        this.color = color;
    }

    public SignText setColor(DyeColor newColor) {
        return new SignText(messages, newColor);
    }

    public SignText setMessage(int line, Component text) {
        Component[] copy = Arrays.copyOf(messages, messages.length);
        copy[line] = text;
        return new SignText(copy, color);
    }

    public Component getMessage(int line) {
        return messages[line];
    }

    public DyeColor getColor() {
        return color;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag lines = new ListTag();
        for (Component message : messages) {
            // Lines are saved as plain strings; Minecraft writes each line as a JSON text
            // component and also saves glowing text, which this stub lacks.
            lines.add(StringTag.valueOf(message.getString()));
        }
        tag.put("messages", lines);
        tag.putString("color", color.getName());
        return tag;
    }
}
