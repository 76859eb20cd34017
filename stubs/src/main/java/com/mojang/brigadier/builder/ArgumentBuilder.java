// Stand-in for Brigadier's ArgumentBuilder (com.mojang.brigadier.builder), written for this mod's callers.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * This stub lacks redirect, fork and forward, which Brigadier's ArgumentBuilder offers.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<CommandNode<S>> arguments = new ArrayList<>();
    Command<S> command;
    Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public abstract CommandNode<S> build();

    <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : arguments) node.addChild(child);
        return node;
    }
}
