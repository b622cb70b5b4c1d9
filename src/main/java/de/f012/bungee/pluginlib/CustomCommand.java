package de.f012.bungee.pluginlib;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Base class for all commands
 * <br>
 * The handling of the arguments is passed on to a {@link de.f012.bungee.pluginlib.utils.Command} instance
 */
public abstract class CustomCommand extends Command {

    /**
     * The {@link de.f012.bungee.pluginlib.utils.Command} instance
     */
    private de.f012.bungee.pluginlib.utils.Command command;

    /**
     * The name and permission go both to the proxy and to the handler, which uses them for its own
     * permission check, for the usage text and for the help pages.
     */
    public CustomCommand(CustomPlugin instance, String name, String permission, String description, String[] aliases) {
        super(name, permission, aliases);
        this.command = new de.f012.bungee.pluginlib.utils.Command(instance, name, permission, description);
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandSender sender, String[] args) {
        // All dispatching, permission checks and help output happen in the handler. Subclasses add
        // their arguments through getCommand() rather than here.
        this.command.handle(sender, args);
    }

    /**
     * Check if the sender is a {@link ProxiedPlayer}
     * @param sender The CommandSender which is executing the command
     * @return true, if the sender is a {@link ProxiedPlayer}, false if not
     */
    protected boolean isPlayer(CommandSender sender) {
        return sender instanceof ProxiedPlayer;
    }

    /**
     * This checks if the sender is a {@link ProxiedPlayer} instance
     * @param sender The CommandSender which is executing the command
     * @return the {@link ProxiedPlayer} instance if the sender is a player, null if not
     */
    protected ProxiedPlayer checkPlayer(CommandSender sender) {
        // Console and other non-player senders give null, so callers must test the result before
        // using it.
        if(sender instanceof ProxiedPlayer) {
            return (ProxiedPlayer) sender;
        }
        return null;
    }

    // GETTERS

    /**
     * Get the command instance
     * <br>
     * This instance is used to check for executive arguments, write the html file or generate the help
     * @return the {@link de.f012.bungee.pluginlib.utils.Command} instance for the custom command
     */
    protected de.f012.bungee.pluginlib.utils.Command getCommand() {
        return this.command;
    }
}
