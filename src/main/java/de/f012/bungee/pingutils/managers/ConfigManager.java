/*
 * Loads the plugin's YAML configuration and exposes each setting as a typed getter and setter. On
 * construction, the data folder is created if absent, and config.yml is copied from the bundled
 * default if absent; the file is then loaded into config. Every setter writes its value into the
 * in-memory tree and immediately saves the whole file. reloadConfig replaces the tree from disk,
 * so edits made directly to the file take effect only after it runs.
 */
package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class ConfigManager {

	private PingUtilsBungee instance;
	private Configuration config;
	private File configFile;

	/**
	 * All keys live under this section; for example, the MOTD list is at PingUtils2.motd.list and
	 * the fake limit at PingUtils2.fakelimit.limit.
	 */
	private final String root = "PingUtils2";
	private final String motd = root + ".motd";
	private final String icon = root + ".icon";
	private final String fakelimit = root + ".fakelimit";
	private final String fakeonline = root + ".fakeonline";

	public ConfigManager(PingUtilsBungee instance) {
		this.instance = instance;
		this.configFile = new File(this.instance.getDataFolder(), "config.yml");
		this.init();
	}

	private void init() {
		
		// mkdir creates only the folder itself, not any missing parent directories.
		if (!this.instance.getDataFolder().exists())
			this.instance.getDataFolder().mkdir();

		// An existing file is never overwritten, so user edits survive restarts; a failed copy is
		// only logged, and loading is still attempted below.
		if (!this.configFile.exists()) {
			// try-with-resources closes the bundled resource stream once the copy is done.
			try (InputStream in = this.instance.getResourceAsStream("config.yml")) {
				
				Files.copy(in, this.configFile.toPath());
				
			} catch (IOException e) {
				
				e.printStackTrace();
				this.instance.getLogger().severe("Error while creating Configuration File");
				
			}
		}

		try {

			this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.configFile);

		} catch (IOException e) {
			e.printStackTrace();
			this.instance.getLogger().severe("Error while loading Configuration File");
			// An unreadable configuration stops the whole proxy; config is left unset in that
			// case.
			this.instance.getProxy().stop();
			return;
		}
		
	}

	public boolean getRandomMotdEnabled() {
		// The ping listener reads this on every ping, so a reload takes effect from the next ping
		// on.
		return this.config.getBoolean(motd + ".enabled");
	}

	public void setRandomMotdEnabled(boolean enabled) {
		this.config.set(motd + ".enabled", enabled);
		saveConfig();
	}

	public List<String> getRandomMotds() {
		return this.config.getStringList(motd + ".list");
	}

	public void setRandomMotds(List<String> motds) {
		this.config.set(motd + ".list", motds);
		saveConfig();
	}

	public boolean getRandomIconsEnabled() {
		return this.config.getBoolean(icon + ".enabled");
	}

	public void setRandomIconsEnabled(boolean enabled) {
		this.config.set(icon + ".enabled", enabled);
		saveConfig();
	}

	public List<String> getRandomIcons() {
		return this.config.getStringList(icon + ".list");
	}

	public void setRandomIcons(List<String> icons) {
		this.config.set(icon + ".list", icons);
		saveConfig();
	}

	public boolean getRandomKnownMotdEnabled() {
		// The known variants are separate keys in the same section; they apply only to pings from
		// addresses found in the data store.
		return this.config.getBoolean(motd + ".knownEnabled");
	}

	public void setRandomKnownMotdEnabled(boolean enabled) {
		this.config.set(motd + ".knownEnabled", enabled);
		saveConfig();
	}

	public List<String> getRandomKnownMotds() {
		return this.config.getStringList(motd + ".knownList");
	}

	public void setRandomKnownMotds(List<String> motds) {
		this.config.set(motd + ".knownList", motds);
		saveConfig();
	}

	public boolean getRandomKnownIconsEnabled() {
		return this.config.getBoolean(icon + ".knownEnabled");
	}

	public void setRandomKnownIconsEnabled(boolean enabled) {
		this.config.set(icon + ".knownEnabled", enabled);
		saveConfig();
	}

	public List<String> getRandomKnownIcons() {
		return this.config.getStringList(icon + ".knownList");
	}

	public void setRandomKnownIcons(List<String> icons) {
		this.config.set(icon + ".knownList", icons);
		saveConfig();
	}
	
	public boolean getFakeLimitEnabled() {
		return this.config.getBoolean(fakelimit + ".enabled");
	}
	
	public void setFakeLimitEnabled(boolean enabled) {
		this.config.set(fakelimit + ".enabled", enabled);
		saveConfig();
	}
	
	public int getFakeLimit() {
		// Written as the advertised maximum by the ping listener, without any range check.
		return this.config.getInt(fakelimit + ".limit");
	}
	
	public void setFakeLimit(int fakeLimit) {
		this.config.set(fakelimit + ".limit", fakeLimit);
		saveConfig();
	}
	
	public boolean getFakeOnlineEnabled() {
		return this.config.getBoolean(fakeonline + ".enabled");
	}
	
	public void setFakeOnlineEnabled(boolean enabled) {
		this.config.set(fakeonline + ".enabled", enabled);
		saveConfig();
	}
	
	/**
	 * Together with getFakeOnlineMin, bounds the inclusive random range for the fake online count;
	 * the listener needs this value to be at least the minimum.
	 */
	public int getFakeOnlineMax() {
		return this.config.getInt(fakeonline + ".max");
	}
	
	public void setFakeOnlineMax(int fakeOnlineMax) {
		this.config.set(fakeonline + ".max", fakeOnlineMax);
		saveConfig();
	}
	
	public int getFakeOnlineMin() {
		return this.config.getInt(fakeonline + ".min");
	}	
	
	/**
	 * Number of seconds a drawn fake online count is kept before a new one is drawn.
	 */
	public int getFakeOnlineStaySeconds() {
		return this.config.getInt(fakeonline + ".staySeconds");
	}
	
	public void setFakeOnlineStaySeconds(int seconds) {
		this.config.set(fakeonline + ".staySeconds", seconds);
		saveConfig();
	}
	
	public void setFakeOnlineMin(int fakeOnlineMin) {
		this.config.set(fakeonline + ".min", fakeOnlineMin);
		saveConfig();
	}
	
	public boolean getClearDataOnRestart() {
		// Read only when the data storage manager is built, so a change affects only the next
		// start.
		return this.config.getBoolean(root + ".clearDataOnRestart");
	}
	
	public void setClearDataOnRestart(boolean enabled) {
		this.config.set(root + ".clearDataOnRestart", enabled);
		saveConfig();
	}
	
	public String getDateFormat() {
		// SimpleDateFormat pattern for the %player_last_played% placeholder; an invalid pattern
		// makes applyPattern throw there.
		return this.config.getString(root + ".dateFormat");
	}
	
	public void setDateFormat(String pattern) {
		this.config.set(root + ".dateFormat", pattern);
		saveConfig();
	}
	
	public String getPlayerHeadAPI() {
		// URL template used when an icon list entry is %player_head%; it may itself contain player
		// placeholders.
		return this.config.getString(root + ".headAPI");
	}
	
	public void setPlayerHeadAPI(String url) {
		this.config.set(root + ".headAPI", url);
		saveConfig();
	}

	/**
	 * Overwrites config.yml with the whole in-memory tree; if saving fails, the error is logged
	 * and the in-memory values still apply.
	 */
	public void saveConfig() {
		try {

			ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config,
					new File(this.instance.getDataFolder(), "config.yml"));

		} catch (IOException e) {
			e.printStackTrace();
			this.instance.getLogger().severe("Error while saving Configuration!");
		}
	}

	/**
	 * If reloading fails, the previous tree is kept, so the plugin keeps working with the old
	 * values.
	 */
	public void reloadConfig() {
		try {

			this.config = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(this.instance.getDataFolder(), "config.yml"));

		} catch (IOException e) {
			e.printStackTrace();
			this.instance.getLogger().severe("Error while reloading Configuration!");
		}
	}

}
