// Stand-in for the host game's library (Brigadier): holds the registered command trees and runs a
// typed command line through them.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Runs input (without a leading slash) as source; throws when no command matches it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = match(root, reader, new HashMap<>(), source);
        if (context == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return context.getCommand().run(context);
    }

    /** The context of the first command whose path matches the rest of the line, or null. */
    private CommandContext<S> match(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source)
            throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            return node.getCommand() == null ? null : new CommandContext<>(source, args, node.getCommand());
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            if (child.getType() == null) {
                if (!reader.readUnquotedString().equals(child.getName())) continue;
            } else {
                try {
                    childArgs.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    failure = e;
                    continue;
                }
            }
            if (reader.canRead() && reader.peek() != ' ') continue;
            CommandContext<S> found = match(child, reader, childArgs, source);
            if (found != null) return found;
        }
        if (failure != null) throw failure;
        return null;
    }
}
