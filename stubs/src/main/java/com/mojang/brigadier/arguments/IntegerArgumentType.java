// Stand-in for Brigadier's IntegerArgumentType (com.mojang.brigadier.arguments), written for this mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Parses one whole token, so "12abc" fails here; Brigadier's parse reads from a StringReader
     * and stops before the letters.
     */
    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer");
        }
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
