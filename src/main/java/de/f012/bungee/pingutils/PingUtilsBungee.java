/*
 * Plugin entry point for the proxy. During load it builds the chat prefix and the configuration
 * manager. During enable it starts metrics, creates the data storage manager, and then registers
 * two listeners and the command. Each of those is given this plugin so it can reach both managers
 * through the getters.
 */
package de.f012.bungee.pingutils;

import de.f012.bungee.pingutils.commands.PingUtilsCommand;
import de.f012.bungee.pingutils.listeners.PlayerDisconnectListener;
import de.f012.bungee.pingutils.listeners.ProxyPingListener;
import de.f012.bungee.pingutils.managers.ConfigManager;
import de.f012.bungee.pingutils.managers.DataStorageManager;
import de.f012.bungee.pluginlib.CustomPlugin;

import java.io.IOException;

import org.mcstats.Metrics;

public class PingUtilsBungee extends CustomPlugin {
	
	private ConfigManager config;
	private DataStorageManager dsm;
	
	@Override
	public void onLoad() {
		// Legacy colour codes: the plugin name in yellow inside aqua brackets, then a reset, so
		// messages that follow start unformatted.
		this.prefix = "§b[§e" + this.getDescription().getName() + "§b]§r ";
		this.config = new ConfigManager(this);
	}
	
	@Override
	public void onEnable() {
		this.setupMetrics();
		// Created before the listeners and the command are built, so getDataStorageManager already
		// returns it when they are constructed.
		this.dsm = new DataStorageManager(this);
		this.registerListener();
		this.registerCommands();
	}
	
	@Override
	public void onDisable() {
	}
	
	public DataStorageManager getDataStorageManager() {
		return this.dsm;
	}
	
	private void registerListener() {
		super.registerListener(new PlayerDisconnectListener(this));
		super.registerListener(new ProxyPingListener(this));
	}
	
	private void registerCommands() {
		super.registerCommand(new PingUtilsCommand(this));
	}
	
	public ConfigManager getConfigManager() {
		return this.config;
	}
	
	private void setupMetrics() {
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			e.printStackTrace();
			this.getLogger().severe("Failed to start Metrics!");
		}
	}
}
