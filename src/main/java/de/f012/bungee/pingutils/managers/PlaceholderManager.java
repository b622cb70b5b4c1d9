/*
 * Expands %...% placeholders in MOTD and icon URL text, then converts & colour codes. The
 * proxy-wide counts and %newline% are always replaced. Player placeholders are replaced only when
 * a stored OfflinePlayerData or a connected ProxiedPlayer is passed; any other object leaves them
 * as written.
 */
package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;
import de.f012.bungee.pingutils.managers.DataStorageManager.OfflinePlayerData;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PlaceholderManager {

	private PingUtilsBungee instance;

	public PlaceholderManager(PingUtilsBungee instance) {
		this.instance = instance;
	}

	/**
	 * Fills only the server-wide placeholders; any player placeholders stay in the text unchanged.
	 */
	public String replace(String s) {

		return replace(s, null);

	}

	@SuppressWarnings("deprecation")
	public String replace(String s, Object playerObj) {
		
		s = s.replace("%real_max_online%", Integer.toString(instance.getProxy().getConfig().getPlayerLimit()));
		s = s.replace("%real_curr_online%", Integer.toString(instance.getProxy().getOnlineCount()));
		s = s.replace("%newline%", "\n");

		if (playerObj != null) {

			if (playerObj instanceof OfflinePlayerData) {
				OfflinePlayerData player = (OfflinePlayerData) playerObj;
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern(instance.getConfigManager().getDateFormat());
				
				s = s.replace("%player_name%", player.getName());
				s = s.replace("%player_last_played%", sdf.format(new Date(player.getLastPlayed())));
				s = s.replace("%player_last_server%", player.getLastServerName());
				s = s.replace("%player_country%", player.getCountry());
				
			} else if (playerObj instanceof ProxiedPlayer) {
				ProxiedPlayer player = (ProxiedPlayer) playerObj;
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern(instance.getConfigManager().getDateFormat());
				
				s = s.replace("%player_name%", player.getName());
				// A connected player is treated as playing right now, so the current time is
				// shown.
				s = s.replace("%player_last_played%", sdf.format(new Date(System.currentTimeMillis())));
				s = s.replace("%player_last_server%", player.getServer().getInfo().getName());
				s = s.replace("%player_country%", player.getLocale().getDisplayCountry());
				
			}

		}

		// Runs last, so & codes inside substituted values are translated too; "&aHi %player_name%"
		// becomes a green "Hi Player1" for a player named Player1.
		s = ChatColor.translateAlternateColorCodes('&', s);
		return s;

	}

}
