/*
 * Registers a command in the server's command map and dispatches it through a tree that is rebuilt
 * for each call. A run first checks isRegistered and the command permission. It then walks the
 * tokens down the tree with CommandNode.match and checks every matched node's requirements, root
 * first. Last, it runs the deepest node's action or prints usage lines. Tab completion walks the
 * same tree, stops at any node whose requirements fail, and offers the next level's completions
 * filtered by the last token's prefix.
 */
package me.DorleTo.UltraEconomy.base.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A plug-in command. Building one registers it with the server's command map. Its tree is defined
 * anew for every run and every tab completion, for the sender at hand.
 */
public abstract class Command {

    // Spigot's default reply to an unknown command.
    private static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";

    /**
     * sendUsage replaces %usage% with each usage line it builds.
     */
    private static final Phrase USAGE = Phrase.create("command.usage", "Usage: **%usage%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase ERROR = Phrase.create("command.error", "An **error** occurred while running this command", Colors.GRAY, Colors.RED);

    // Private so that it never shadows a "plugin" field of an enclosing class.
    private final SpigotTechPlugin plugin;
    private final String name;
    private final String permission;

    public Command(SpigotTechPlugin plugin, String name, String permission, String... aliases) {
        this.plugin = plugin;
        this.name = name;
        this.permission = permission;

        // The aliases are given to the server-side command, so each alias reaches the same execute
        // and tabComplete.
        org.bukkit.command.Command command = new BukkitCommand(name, Arrays.asList(aliases));
        command.setPermission(permission);
        try {
            // getCommandMap is looked up by reflection on the server object's runtime class; if
            // the lookup or call fails, construction stops with IllegalStateException.
            CommandMap map = (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap").invoke(Bukkit.getServer());
            // The lower-cased bootstrap name is the fallback prefix, so a bootstrap named Foo also
            // makes the command reachable as /foo:<name>.
            map.register(plugin.getBootstrap().getName().toLowerCase(Locale.ROOT), command);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register the command " + name, e);
        }
    }

    /**
     * Builds the tree below root for this sender. Called for every run and tab completion.
     */
    public abstract void define(CommandSender sender, CommandNode<String, SpecificArgument> node);

    /**
     * Read on every call. While false, the command acts as if it did not exist.
     */
    public abstract boolean isRegistered();

    private CommandNode<String, SpecificArgument> defineRoot(CommandSender sender) {
        // The root holds the command's own name at depth 0, matching index 0 of Arguments, so its
        // children read the first typed token at depth 1.
        CommandNode<String, SpecificArgument> root = new CommandNode<>(new SpecificArgument(name), 0);
        define(sender, root);
        return root;
    }

    private boolean hasPermission(CommandSender sender) {
        // A null or empty permission lets every sender run the command; PermissionRequirements on
        // nodes still apply.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    private void execute(CommandSender sender, String[] args) {
        // While unregistered, the reply copies the server's unknown-command text rather than a
        // prefixed plug-in message.
        if (!isRegistered()) {
            sender.sendMessage(UNKNOWN_COMMAND);
            return;
        }
        if (!hasPermission(sender)) {
            sender.sendMessage(plugin.getPrefix() + PermissionRequirement.NO_PERMISSION_MESSAGE.get());
            return;
        }

        // The name goes in front of the args so that each node's depth indexes its own token.
        Arguments values = new Arguments(name, args);
        List<CommandNode<?, ?>> path = new ArrayList<>();
        CommandNode<?, ?> node = defineRoot(sender);
        path.add(node);
        // Each token descends one level. When no child takes a token, node becomes null and the
        // walk stops, leaving path at the deepest match. For tokens a b, where a matches a child
        // and b matches nothing, path holds the root and a's node, and node ends as null.
        for (int i = 1; i < values.size() && node != null; i++) {
            node = node.match(values.get(i));
            if (node != null)
                path.add(node);
        }

        // Requirements of the matched path, root first.
        for (CommandNode<?, ?> step : path) {
            // Only the first failing requirement is reported, and the run stops before any action
            // or usage text.
            Requirement failed = step.failing(sender);
            if (failed != null) {
                sender.sendMessage(plugin.getPrefix() + failed.getMessage());
                return;
            }
        }

        // Extra tokens that match nothing (node null) and a matched node without an action both
        // lead to usage help from the deepest matched node.
        if (node == null || node.getAction() == null) {
            sendUsage(sender, path);
            return;
        }

        try {
            // player is null for the console and other non-player senders, unless a
            // PlayerRequirement on the path has already turned them away.
            node.getAction().run(sender, sender instanceof Player ? (Player) sender : null, values);
        } catch (RuntimeException e) {
            // The full typed line is logged with the stack trace, while the sender sees only the
            // ERROR phrase.
            plugin.getBootstrap().getLogger().log(Level.SEVERE, "Error while running /" + name + " " + String.join(" ", args), e);
            sender.sendMessage(plugin.getPrefix() + ERROR.get());
        }
    }

    /**
     * One usage line per way to reach an action from the last matched node.
     */
    private void sendUsage(CommandSender sender, List<CommandNode<?, ?>> path) {
        // After the command name, the line repeats the usage of each matched node below the root,
        // so the help starts where the sender stopped.
        StringBuilder start = new StringBuilder("/" + name);
        for (CommandNode<?, ?> step : path.subList(1, path.size()))
            start.append(' ').append(step.getArgument().getUsage());

        List<String> lines = new ArrayList<>();
        // When no action can be reached below the last node, the bare prefix is sent as the only
        // line.
        collectUsages(path.get(path.size() - 1), start.toString(), sender, lines);
        if (lines.isEmpty())
            lines.add(start.toString());
        for (String line : lines)
            sender.sendMessage(plugin.getPrefix() + USAGE.get().replace("%usage%", line));
    }

    private void collectUsages(CommandNode<?, ?> node, String line, CommandSender sender, List<String> lines) {
        // Depth-first in definition order: each node with an action adds a line, and a child whose
        // requirements fail is left out together with its whole subtree.
        if (node.getAction() != null)
            lines.add(line);
        for (CommandNode<?, ?> child : node.getChildren())
            if (child.passes(sender))
                collectUsages(child, line + " " + child.getArgument().getUsage(), sender, lines);
    }

    private List<String> tabComplete(CommandSender sender, String[] args) {
        if (!isRegistered() || !hasPermission(sender))
            return Collections.emptyList();

        CommandNode<?, ?> node = defineRoot(sender);
        // Unlike execute, a failing root requirement gives no completions rather than a message.
        if (!node.passes(sender))
            return Collections.emptyList();
        // args has no command name here, so every token but the last picks the path, and the last
        // is the one still being typed. For args give and st, give is matched first, then the
        // children of give are completed with the prefix st.
        for (int i = 0; i < args.length - 1; i++) {
            node = node.match(args[i]);
            if (node == null || !node.passes(sender))
                return Collections.emptyList();
        }

        // An empty args array completes the first level with the empty prefix, which matches every
        // completion.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> completions = new ArrayList<>();
        // The prefix match ignores case, but completions keep their declared case.
        for (CommandNode<?, ?> child : node.getChildren())
            if (child.passes(sender))
                for (String completion : child.getArgument().getTabCompletions())
                    if (completion.toLowerCase(Locale.ROOT).startsWith(last))
                        completions.add(completion);
        return completions;
    }

    /**
     * The server-side command that forwards to this one.
     */
    private final class BukkitCommand extends org.bukkit.command.Command {

        BukkitCommand(String name, List<String> aliases) {
            // The server gets an empty description and /name as its usage text.
            super(name, "", "/" + name, aliases);
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // Returning true stops the server from printing its own usage message, so all feedback
            // comes from Command.execute.
            Command.this.execute(sender, args);
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            return Command.this.tabComplete(sender, args);
        }
    }
}
