/*
 * Keeps a per-address record of past players in data.yml. On disconnect, storeData writes the
 * player's UUID, name, time, last server and locale country under their address and saves the
 * file. On ping, getDataFromIP reads that record back as an OfflinePlayerData. Dots in each
 * address are replaced by dashes, so the address becomes one key rather than a nested path. The
 * file is wiped at startup when the configuration asks for it.
 */
package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class DataStorageManager {
	
	private PingUtilsBungee instance;
	private File dataYML;
	private Configuration data;
	
	public DataStorageManager(PingUtilsBungee instance) {
		this.instance = instance;
		this.dataYML = new File(this.instance.getDataFolder(), "data.yml");
		
		// Reads the config manager, so that manager must be built before this one.
		if (this.instance.getConfigManager().getClearDataOnRestart() && this.dataYML.exists()) {
			// Deleting the file and then recreating it below leaves an empty store, so all known
			// players are forgotten.
			this.dataYML.delete();
		}
		
		try {
			
			if (!this.dataYML.exists()) {
				this.dataYML.createNewFile();
			}
			this.data = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.instance.getDataFolder(), "data.yml"));
			
		} catch (IOException e) {
			
			e.printStackTrace();
			this.instance.getLogger().severe("Error while creating Data Store File.");
			this.instance.getProxy().stop();
			return;
		}
		
		
	}

	public OfflinePlayerData getDataFromIP(String ip) {
		
		ip = ip.replace('.', '-');
		
		String uuidStr = this.data.getString(ip + ".uuid");
		// An absent or malformed uuid yields null, either here or through the catch below.
		if (uuidStr == null) {
			return null;
		}
		
		try {
		
			UUID uuid = UUID.fromString(uuidStr);
			String name = this.data.getString(ip + ".name");
			// lastPlayed is stored as a number, so read it without requiring a String value
			long lastPlayed = Long.parseLong(String.valueOf(this.data.get(ip + ".lastPlayed")));
			String lastServerName = this.data.getString(ip + ".lastServerName");
			String country = this.data.getString(ip + ".country");
			return new OfflinePlayerData(uuid, name, lastPlayed, lastServerName, country);
			
		}catch(IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so a missing lastPlayed, which
			// is read as the text "null", also ends here, and the address is treated as unknown.
			return null;
		}
		
		
	}
	
	public void storeData(String ip, ProxiedPlayer player) {
		this.data.set(ip.replace('.', '-') + ".uuid", player.getUniqueId().toString());
		this.data.set(ip.replace('.', '-') + ".name", player.getName());
		// Stored as a number of epoch milliseconds, which is why getDataFromIP parses it from its
		// text form.
		this.data.set(ip.replace('.', '-') + ".lastPlayed", System.currentTimeMillis());
		// Name of the backend server the player was on at the moment of disconnecting.
		this.data.set(ip.replace('.', '-') + ".lastServerName", player.getServer().getInfo().getName());
		this.data.set(ip.replace('.', '-') + ".country", player.getLocale().getDisplayCountry());
		
		try {
			
			// Saved on every disconnect, so records survive a proxy restart unless clearing is
			// configured.
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.data, new File(this.instance.getDataFolder(), "data.yml"));
			
		} catch (IOException e) {
			e.printStackTrace();
			this.instance.getLogger().severe("Error while saving Data file.");
		}
	}
	
	public class OfflinePlayerData {
		
		private UUID uuid;
		private String name;
		private long lastPlayed;
		private String lastServerName;
		private String country;
		
		public OfflinePlayerData(UUID uuid, String name, long lastPlayed, String lastServerName, String country) {
			this.uuid = uuid;
			this.name = name;
			this.lastPlayed = lastPlayed;
			this.lastServerName = lastServerName;
			this.country = country;
		}
		
		public UUID getUuid() {
			return uuid;
		}
		public String getName() {
			return name;
		}
		public long getLastPlayed() {
			return lastPlayed;
		}
		public String getLastServerName() {
			return lastServerName;
		}
		public String getCountry() {
			return country;
		}
		
	}
	
}
