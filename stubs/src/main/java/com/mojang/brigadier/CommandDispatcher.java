// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier), written for this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Strips a leading slash, which Brigadier's own execute does not; in Minecraft,
        // Commands.performPrefixedCommand removes it.
        String typed = input.startsWith("/") ? input.substring(1) : input;
        String trimmed = typed.trim();
        // Splits on whitespace, so each argument is one word; Brigadier reads with a StringReader
        // and its types can take quoted text.
        String[] tokens = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        for (String token : tokens) {
            CommandNode<S> next = node.getChild(token);
            if (!(next instanceof LiteralCommandNode) || !next.canUse(source)) {
                next = null;
                CommandSyntaxException failure = null;
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
                    try {
                        args.put(arg.getName(), arg.getType().parse(token));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (failure == null) failure = e;
                    }
                }
                if (next == null) {
                    if (failure != null) throw failure;
                    throw new CommandSyntaxException("Unknown or incomplete command: " + typed);
                }
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + typed);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
