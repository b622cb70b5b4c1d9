/*
 * A backend server of the stand-in BungeeCord proxy (see StandInProxy), known by its name only; it
 * is both the player's connection to it and its info. Not the real proxy's. Members that nothing
 * calls throw.
 */
package standin;

import static standin.StandInProxy.unused;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

class StandInServer implements Server, ServerInfo {

    private final String name;

    StandInServer(String name) {
        this.name = name;
    }

    @Override public String getName() { return this.name; }
    /**
     * The connection is its own info, so both carry only the name, where BungeeCord keeps them as
     * separate objects with an address, a MOTD and players.
     */
    @Override public ServerInfo getInfo() { return this; }

    @Override public InetSocketAddress getAddress() { throw unused(); }
    @Override public SocketAddress getSocketAddress() { throw unused(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw unused(); }
    @Override public String getMotd() { throw unused(); }
    @Override public boolean isRestricted() { throw unused(); }
    @Override public String getPermission() { throw unused(); }
    @Override public boolean canAccess(CommandSender sender) { throw unused(); }
    @Override public void sendData(String channel, byte[] data) { throw unused(); }
    @Override public boolean sendData(String channel, byte[] data, boolean queue) { throw unused(); }
    @Override public void ping(Callback<ServerPing> callback) { throw unused(); }
    @Override public void disconnect(String reason) { throw unused(); }
    @Override public void disconnect(BaseComponent... reason) { throw unused(); }
    @Override public void disconnect(BaseComponent reason) { throw unused(); }
    @Override public boolean isConnected() { throw unused(); }
    @Override public Unsafe unsafe() { throw unused(); }
}
