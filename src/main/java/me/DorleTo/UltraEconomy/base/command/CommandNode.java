package me.DorleTo.UltraEconomy.base.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * A node of a command tree: an argument at a fixed depth, its requirements, an optional action and
 * its child nodes in definition order.
 */
public class CommandNode<T, A extends Argument<T>> {

    private final A argument;
    private final int depth;
    private final List<CommandNode<?, ?>> children = new ArrayList<>();
    private final List<Requirement> requirements = new ArrayList<>();
    private CommandAction action;

    CommandNode(A argument, int depth) {
        this.argument = argument;
        this.depth = depth;
    }

    /**
     * Adds a child node and runs the definer on it right away.
     */
    public <V, X extends Argument<V>> CommandNode<V, X> newNode(X argument, Consumer<CommandNode<V, X>> definer) {
        CommandNode<V, X> node = new CommandNode<>(argument, depth + 1);
        children.add(node);
        definer.accept(node);
        return node;
    }

    public void require(Requirement requirement) {
        requirements.add(requirement);
    }

    public void action(CommandAction action) {
        this.action = action;
    }

    /**
     * This node's argument applied to the token at its depth; empty with MISSING when there is no
     * such token.
     */
    public ArgumentValue<T> getValue(Arguments values) {
        if (depth >= values.size())
            return ArgumentValue.empty(null, EmptyReason.MISSING);
        return argument.get(values.get(depth));
    }

    A getArgument() {
        return argument;
    }

    List<CommandNode<?, ?>> getChildren() {
        return children;
    }

    CommandAction getAction() {
        return action;
    }

    /** The first requirement of this node that fails for the sender, or null. */
    Requirement failing(CommandSender sender) {
        for (Requirement requirement : requirements)
            if (!requirement.test(sender))
                return requirement;
        return null;
    }

    /** True when every requirement of this node passes for the sender. */
    boolean passes(CommandSender sender) {
        return failing(sender) == null;
    }

    /**
     * The child for a token: the first whose argument accepts it, else the first lenient one,
     * else null.
     */
    CommandNode<?, ?> match(String token) {
        for (CommandNode<?, ?> child : children)
            if (child.argument.get(token).isValid())
                return child;
        for (CommandNode<?, ?> child : children)
            if (!child.argument.isStrict())
                return child;
        return null;
    }
}
