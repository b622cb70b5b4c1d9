/*
 * A player of the stand-in BungeeCord proxy (see StandInProxy); not the real proxy's player. Its
 * messages are printed behind "[NAME] ". Members that nothing calls throw.
 */
package standin;

import static standin.StandInProxy.unused;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

class StandInPlayer implements ProxiedPlayer {

    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Server server;
    private final Locale locale;
    private final Set<String> permissions;

    /**
     * The UUID is the offline-mode one, made from the name.
     */
    StandInPlayer(String name, InetSocketAddress address, Server server, Locale locale, List<String> permissions) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.server = server;
        this.locale = locale;
        this.permissions = new HashSet<>(permissions);
    }

    @Override public String getName() { return this.name; }
    @Override public UUID getUniqueId() { return this.uuid; }
    @Override public InetSocketAddress getAddress() { return this.address; }
    @Override public Server getServer() { return this.server; }
    @Override public Locale getLocale() { return this.locale; }
    /**
     * Only the permissions passed to the constructor count, and none can be added; BungeeCord's
     * player fires a permission-check event through which plug-ins may change the answer.
     */
    @Override public boolean hasPermission(String permission) { return this.permissions.contains(permission); }
    @Override public void sendMessage(String message) { sendMessage(TextComponent.fromLegacyText(message)); }
    /**
     * Prints the message to standard output behind the player's name, instead of sending it to a
     * client as BungeeCord does.
     */
    @Override public void sendMessage(BaseComponent... message) { StandInProxy.print("[" + this.name + "] ", message); }
    @Override public void sendMessage(BaseComponent message) { StandInProxy.print("[" + this.name + "] ", message); }

    /**
     * Every member from here down throws in this stub, while BungeeCord's player carries each of
     * them out.
     */
    @Override public String getDisplayName() { throw unused(); }
    @Override public void setDisplayName(String name) { throw unused(); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent... message) { throw unused(); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent message) { throw unused(); }
    @Override public void sendMessage(UUID sender, BaseComponent... message) { throw unused(); }
    @Override public void sendMessage(UUID sender, BaseComponent message) { throw unused(); }
    @Override public void connect(ServerInfo target) { throw unused(); }
    @Override public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { throw unused(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback) { throw unused(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { throw unused(); }
    @Override public void connect(ServerConnectRequest request) { throw unused(); }
    @Override public int getPing() { throw unused(); }
    @Override public void sendData(String channel, byte[] data) { throw unused(); }
    @Override public PendingConnection getPendingConnection() { throw unused(); }
    @Override public void chat(String message) { throw unused(); }
    @Override public ServerInfo getReconnectServer() { throw unused(); }
    @Override public void setReconnectServer(ServerInfo server) { throw unused(); }
    @Override public String getUUID() { throw unused(); }
    @Override public byte getViewDistance() { throw unused(); }
    @Override public ChatMode getChatMode() { throw unused(); }
    @Override public boolean hasChatColors() { throw unused(); }
    @Override public SkinConfiguration getSkinParts() { throw unused(); }
    @Override public MainHand getMainHand() { throw unused(); }
    @Override public void setTabHeader(BaseComponent header, BaseComponent footer) { throw unused(); }
    @Override public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { throw unused(); }
    @Override public void resetTabHeader() { throw unused(); }
    @Override public void sendTitle(Title title) { throw unused(); }
    @Override public boolean isForgeUser() { throw unused(); }
    @Override public Map<String, String> getModList() { throw unused(); }
    @Override public Scoreboard getScoreboard() { throw unused(); }
    @Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unused(); }
    @Override public void storeCookie(String cookie, byte[] data) { throw unused(); }
    @Override public void transfer(String host, int port) { throw unused(); }
    @Override public String getClientBrand() { throw unused(); }
    @Override public void clearDialog() { throw unused(); }
    @Override public void showDialog(Dialog dialog) { throw unused(); }
    @Override public void sendServerLinks(List<ServerLink> links) { throw unused(); }
    @Override public SocketAddress getSocketAddress() { throw unused(); }
    @Override public Collection<String> getPermissions() { throw unused(); }
    @Override public void sendMessages(String... messages) { throw unused(); }
    @Override public Collection<String> getGroups() { throw unused(); }
    @Override public void addGroups(String... groups) { throw unused(); }
    @Override public void removeGroups(String... groups) { throw unused(); }
    @Override public void setPermission(String permission, boolean value) { throw unused(); }
    @Override public void disconnect(String reason) { throw unused(); }
    @Override public void disconnect(BaseComponent... reason) { throw unused(); }
    @Override public void disconnect(BaseComponent reason) { throw unused(); }
    @Override public boolean isConnected() { throw unused(); }
    @Override public Unsafe unsafe() { throw unused(); }
}
