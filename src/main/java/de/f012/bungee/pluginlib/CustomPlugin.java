package de.f012.bungee.pluginlib;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Base class for all plugins
 */
public abstract class CustomPlugin extends Plugin {

    /**
     * The plugin prefix, added to all messages written by any command
     */
    public String prefix = "§b[§eSystem§b]§r ";

    /**
     * Called when the {@link Plugin} is being loaded
     * <br>
     * This/these method(s) is/are called before the enable method
     */
    public abstract void onLoad();
    /**
     * Called when the {@link Plugin} is being enabled
     * <br>
     * This/these method(s) is/are called after the load method
     */
    public abstract void onEnable();
    /**
     * Called when the {@link Plugin} is being disabled
     * <br>
     * This/these method(s) is/are called after the load & enable method
     */
    public abstract void onDisable();

    /**
     * Register a new {@link Listener}
     * @param clazz the {@link Listener} instance which should be added
     */
    protected void registerListener(Listener clazz) {
        // The listener is registered in the proxy's plugin manager with this plugin as its owner.
        super.getProxy().getPluginManager().registerListener(this, clazz);
    }

    /**
     * Register a new {@link CustomCommand}
     * @param clazz the {@link CustomCommand} instance which should be added
     */
    protected void registerCommand(CustomCommand clazz) {
        // Name, permission and aliases come from the CustomCommand constructor. Arguments are set
        // up on its handler, not here.
        super.getProxy().getPluginManager().registerCommand(this, clazz);
    }

}
