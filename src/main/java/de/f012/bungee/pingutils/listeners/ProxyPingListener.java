/*
 * Rewrites the proxy's server-list ping response to match the configuration: the MOTD, the
 * favicon, the maximum slots and the online count. For each ping, the sender's host address is
 * looked up in the data storage. A match marks a known player, whose stored data fills the
 * placeholders and selects the separate "known" MOTD and icon lists. All random choices share one
 * Random. The fake online count is kept across pings in fakeCount until the moment held in cal has
 * passed.
 */
package de.f012.bungee.pingutils.listeners;

import de.f012.bungee.pingutils.PingUtilsBungee;
import de.f012.bungee.pingutils.managers.ConfigManager;
import de.f012.bungee.pingutils.managers.DataStorageManager.OfflinePlayerData;
import de.f012.bungee.pingutils.managers.PlaceholderManager;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.ServerPing.Players;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPingListener implements Listener {

	private PingUtilsBungee instance;
	private Random rand;
	/**
	 * Moment at which fakeCount expires and setFakeOnline draws a new one.
	 */
	private Calendar cal;
	private int fakeCount;

	public ProxyPingListener(PingUtilsBungee instance) {
		this.instance = instance;
		this.rand = new Random();
		int max = instance.getConfigManager().getFakeOnlineMax();
		int min = instance.getConfigManager().getFakeOnlineMin();
		this.cal = Calendar.getInstance();
		this.cal.setTimeInMillis(System.currentTimeMillis());
		this.cal.add(Calendar.SECOND, this.instance.getConfigManager().getFakeOnlineStaySeconds());
		// Draws uniformly from min to max inclusive: with min 10 and max 20, nextInt(11) yields
		// 0..10, which is then shifted to 10..20. If max is below min, the bound is not positive
		// and nextInt throws.
		this.fakeCount = rand.nextInt((max + 1) - min) + min;
	}

	@EventHandler
	public void onProxyPing(ProxyPingEvent event) {

		ConfigManager config = instance.getConfigManager();
		// Null when the address has no stored entry; every step below then uses the general lists
		// and leaves player placeholders unreplaced.
		OfflinePlayerData oPlayer = instance.getDataStorageManager()
				.getDataFromIP(event.getConnection().getAddress().getAddress().getHostAddress());
		
		if (config.getRandomMotdEnabled()) {
			// setMotd changes the response object in place, so its return value does not need to
			// be set back on the event.
			setMotd(event.getResponse(), config, oPlayer);
		}
		if (config.getRandomIconsEnabled()) {
			event.setResponse(setIcon(event.getResponse(), config, oPlayer));
		}
		// The maximum is set before the online count; each step only touches its own field of the
		// Players section, so neither overwrites the other.
		if (config.getFakeLimitEnabled()) {
			event.setResponse(setFakeMax(event.getResponse(), config));
		}
		if (config.getFakeOnlineEnabled()) {
			event.setResponse(setFakeOnline(event.getResponse(), config));
		}

	}

	private ServerPing setMotd(ServerPing ping, ConfigManager config, OfflinePlayerData oPlayer) {
		
		// If the known list is empty, the method returns without falling back to the general list,
		// so the MOTD stays unchanged.
		if (oPlayer != null && config.getRandomKnownMotdEnabled()) {
			
			List<String> knownMotds = config.getRandomKnownMotds();
			if (knownMotds == null || knownMotds.size() < 1) {
				instance.getLogger().warning("Random MOTDs (for known Players) enabled but no MOTD provided!");
				return ping;
			}
			
			String motdRaw = knownMotds.get(rand.nextInt(knownMotds.size()));
			String motd = new PlaceholderManager(instance).replace(motdRaw, oPlayer);
			ping.setDescription(motd);
			return ping;

		} else {
			
			List<String> motds = config.getRandomMotds();
			if (motds == null || motds.size() < 1) {
				instance.getLogger().warning("Random MOTDs enabled but no MOTD provided!");
				return ping;
			}
			
			String motdRaw = motds.get(rand.nextInt(motds.size()));
			String motd = new PlaceholderManager(instance).replace(motdRaw);
			ping.setDescription(motd);
			return ping;
			
		}
		
	}

	private ServerPing setIcon(ServerPing ping, ConfigManager config, OfflinePlayerData oPlayer) {
		
		if (oPlayer != null && config.getRandomKnownIconsEnabled()) {
			
			List<String> knownIconURLs = config.getRandomKnownIcons();
			if (knownIconURLs == null || knownIconURLs.size() < 1) {
				instance.getLogger().warning("Random Icons (for known Players) enabled but no URL provided!");
				return ping;
			}
			
			String iconURL = knownIconURLs.get(rand.nextInt(knownIconURLs.size()));
			// The exact entry %player_head% (in any case) is swapped for the configured head API
			// URL, whose own placeholders, such as %player_name%, are then filled from the stored
			// player.
			if (iconURL.equalsIgnoreCase("%player_head%")) {
				iconURL = config.getPlayerHeadAPI();
			}
			try {
				URL url = new URL(new PlaceholderManager(instance).replace(iconURL, oPlayer));
				// Fetches the image from the URL while the ping is being handled; a malformed URL
				// or a failed read ends in the catch below and leaves the favicon unchanged.
				BufferedImage icon = ImageIO.read(url);
				Favicon fav = Favicon.create(icon);
				ping.setFavicon(fav);
				return ping;
			} catch (Exception e) {

				e.printStackTrace();
				instance.getLogger().severe("Error while loading random Icon (for known Players): " + iconURL);
				return ping;
			}
			
			
			
		} else {
		
			List<String> iconURLs = config.getRandomIcons();
			if (iconURLs == null || iconURLs.size() < 1) {
				instance.getLogger().warning("Random Icons enabled but no URL provided!");
				return ping;
			}
			
			String iconURL = iconURLs.get(rand.nextInt(iconURLs.size()));
			try {
				URL url = new URL(new PlaceholderManager(instance).replace(iconURL));
				BufferedImage icon = ImageIO.read(url);
				Favicon fav = Favicon.create(icon);
				ping.setFavicon(fav);
				return ping;
			} catch (Exception e) {
	
				e.printStackTrace();
				instance.getLogger().severe("Error while loading random Icon: " + iconURL);
				return ping;
			}
			
		}
		
	}	
	
	/**
	 * Synchronized so that the expiry check and the redraw of fakeCount and cal run as one step if
	 * pings are handled on several threads. Each count stays for staySeconds: with a value of 30,
	 * every ping within 30 seconds of a redraw reports the same number.
	 */
	private synchronized ServerPing setFakeOnline(ServerPing ping, ConfigManager config) {
		
		if (System.currentTimeMillis() >= this.cal.getTimeInMillis()) {
			
			int max = instance.getConfigManager().getFakeOnlineMax();
			int min = instance.getConfigManager().getFakeOnlineMin();
			this.fakeCount = rand.nextInt((max + 1) - min) + min;
			this.cal.setTimeInMillis(System.currentTimeMillis());
			this.cal.add(Calendar.SECOND, this.instance.getConfigManager().getFakeOnlineStaySeconds());
			
		}

		Players players = ping.getPlayers();
		players.setOnline(this.fakeCount);
		ping.setPlayers(players);
		
		return ping;
	}
	
	/**
	 * Overrides only the advertised maximum; %real_max_online% still reads the real limit from the
	 * proxy configuration.
	 */
	private ServerPing setFakeMax(ServerPing ping, ConfigManager config) {
		
		int fakeMaxLimit = config.getFakeLimit();
		Players players = ping.getPlayers();
		players.setMax(fakeMaxLimit);
		ping.setPlayers(players);
		
		return ping;
		
	}

}
