// Stand-in for Brigadier's RootCommandNode (com.mojang.brigadier.tree), written for this mod's callers.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, s -> true);
    }
}
