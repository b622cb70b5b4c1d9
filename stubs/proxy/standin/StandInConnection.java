/*
 * The connection of a server-list ping to the stand-in BungeeCord proxy (see StandInProxy); not the
 * real proxy's. Members that nothing calls throw.
 */
package standin;

import static standin.StandInProxy.unused;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.connection.PendingConnection;

class StandInConnection implements PendingConnection {

    private final InetSocketAddress address;

    StandInConnection(InetSocketAddress address) {
        this.address = address;
    }

    @Override public InetSocketAddress getAddress() { return this.address; }

    /**
     * Every member from here down throws in this stub, whereas BungeeCord's pending connection
     * returns or changes the connection's data.
     */
    @Override public SocketAddress getSocketAddress() { throw unused(); }
    @Override public String getName() { throw unused(); }
    @Override public int getVersion() { throw unused(); }
    @Override public InetSocketAddress getVirtualHost() { throw unused(); }
    @Override public ListenerInfo getListener() { throw unused(); }
    @Override public String getUUID() { throw unused(); }
    @Override public UUID getUniqueId() { throw unused(); }
    @Override public void setUniqueId(UUID uuid) { throw unused(); }
    @Override public boolean isOnlineMode() { throw unused(); }
    @Override public void setOnlineMode(boolean onlineMode) { throw unused(); }
    @Override public boolean isLegacy() { throw unused(); }
    @Override public boolean isTransferred() { throw unused(); }
    @Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unused(); }
    @Override public CompletableFuture<byte[]> sendData(String channel, byte[] data) { throw unused(); }
    @Override public void disconnect(String reason) { throw unused(); }
    @Override public void disconnect(BaseComponent... reason) { throw unused(); }
    @Override public void disconnect(BaseComponent reason) { throw unused(); }
    @Override public boolean isConnected() { throw unused(); }
    @Override public Unsafe unsafe() { throw unused(); }
}
