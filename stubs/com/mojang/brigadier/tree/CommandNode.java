// Stand-in for the host game's library (Brigadier): a node of the command tree. A literal node
// matches its name; an argument node parses a value.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() { return name; }
    /** The argument's type; null for a literal. */
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public CommandNode<S> getChild(String childName) { return children.get(childName); }

    /** Literals before arguments, as they are tried. */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> sorted = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c.type == null) sorted.add(c);
        for (CommandNode<S> c : children.values()) if (c.type != null) sorted.add(c);
        return sorted;
    }

    /** Adds the node, merging it into an existing child of the same name. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }
}
