/*
 * Records each disconnecting player under the host address of their connection through the data
 * storage manager, so that later pings from that address can be matched to that player.
 */
package de.f012.bungee.pingutils.listeners;

import de.f012.bungee.pingutils.PingUtilsBungee;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerDisconnectListener implements Listener {

	private PingUtilsBungee instance;
	
	public PlayerDisconnectListener(PingUtilsBungee instance) {
		this.instance = instance;
	}

	@EventHandler
	public void onPlayerDisconnect(PlayerDisconnectEvent event) {
	
		instance.getDataStorageManager().storeData(event.getPlayer().getAddress().getAddress().getHostAddress(), event.getPlayer());
		
	}
	
}
