/*
 * A stand-in for the BungeeCord proxy, which no registry serves; it is not the real proxy and plays
 * the host's part only as far as this plug-in needs. It loads every jar in plugins/ with the API's
 * own PluginManager, then reads lines from standard input:
 *   ping IP                                        a server-list ping from IP
 *   join NAME IP SERVER LOCALE [PERMISSION...]     a player joins
 *   quit NAME                                      the player leaves
 *   chat NAME /COMMAND ARGS                        the player types a command
 *   end (or the end of input)                      disables the plug-ins and ends
 *   anything else                                  a console command
 * Every message sent to the console or a player is printed on a line of its own as legacy text,
 * with the click and hover of its parts. Members that nothing calls throw.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer implements ProxyConfig {

    private static final String MOTD = "§9A stand-in proxy";
    private static final int PLAYER_LIMIT = 100;

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new Console();

    private StandInProxy() {
        this.logger.setUseParentHandlers(false);
        this.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }
            @Override
            public void flush() {
            }
            @Override
            public void close() {
            }
        });
        this.pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("end")) {
            try {
                proxy.handle(line.trim());
            } catch (Exception e) {
                proxy.logger.log(Level.WARNING, "Could not run: " + line, e);
            }
        }
        proxy.stop();
    }

    private void handle(String line) throws Exception {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "":
                return;
            case "ping":
                ping(address(words[1]));
                return;
            case "join":
                // Joining here only records the player and logs the join; unlike BungeeCord, which
                // calls login and post-login events when a player connects, no event reaches the
                // plug-ins.
                StandInPlayer joined = new StandInPlayer(words[1], address(words[2]), new StandInServer(words[3]),
                        Locale.forLanguageTag(words[4].replace('_', '-')), Arrays.asList(words).subList(5, words.length));
                this.players.put(joined.getName(), joined);
                this.logger.info(joined.getName() + " joined from " + words[2] + " onto " + words[3]);
                return;
            case "quit":
                StandInPlayer player = this.players.get(words[1]);
                this.pluginManager.callEvent(new PlayerDisconnectEvent(player));
                this.players.remove(player.getName());
                this.logger.info(player.getName() + " left");
                return;
            case "chat":
                String message = line.split(" +", 3)[2];
                // No ChatEvent is called before dispatch here, unlike BungeeCord, so listeners
                // never see the message; a line that is not a command, or that no plug-in handles,
                // is only logged as chat.
                if (!message.startsWith("/") || !this.pluginManager.dispatchCommand(this.players.get(words[1]), message.substring(1))) {
                    this.logger.info("<" + words[1] + "> " + message);
                }
                return;
            default:
                if (!this.pluginManager.dispatchCommand(this.console, line)) {
                    this.logger.info("Command not found: " + line);
                }
        }
    }

    /**
     * Builds the response from the proxy's own MOTD, online count and player limit, lets the
     * plug-ins change it and prints what the client would be sent.
     */
    private void ping(InetSocketAddress address) {
        ServerPing response = new ServerPing(new ServerPing.Protocol(getName() + " " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(PLAYER_LIMIT, getOnlineCount(), null), MOTD, (Favicon) null);
        // BungeeCord waits for every intent registered on this async event before its callback
        // sends the response; here the callback is empty and the response is read as soon as
        // callEvent returns, so changes a plug-in makes later, after registering an intent, are
        // not seen.
        ProxyPingEvent event = this.pluginManager.callEvent(new ProxyPingEvent(new StandInConnection(address), response, (result, error) -> {
        }));
        ServerPing sent = event.getResponse();
        print("description ", sent.getDescriptionComponent());
        System.out.println("players " + sent.getPlayers().getOnline() + "/" + sent.getPlayers().getMax());
        System.out.println("favicon " + (sent.getFaviconObject() == null ? "none" : sent.getFaviconObject().getEncoded()));
    }

    private static InetSocketAddress address(String ip) throws Exception {
        return new InetSocketAddress(InetAddress.getByName(ip), 25565);
    }

    /**
     * Prints one message on a line of its own: its legacy text, then the click and hover of each
     * part that has them. Line breaks are printed as \n.
     */
    static void print(String prefix, BaseComponent... message) {
        StringBuilder line = new StringBuilder(prefix).append(TextComponent.toLegacyText(message));
        for (BaseComponent part : message) {
            appendEvents(line, part);
        }
        System.out.println(line.toString().replace("\n", "\\n"));
    }

    private static void appendEvents(StringBuilder line, BaseComponent part) {
        ClickEvent click = part.getClickEvent();
        HoverEvent hover = part.getHoverEvent();
        if (click != null || hover != null) {
            line.append(" {").append(part instanceof TextComponent ? ((TextComponent) part).getText() : part.toPlainText());
            if (click != null) line.append(" | click ").append(click.getAction()).append(' ').append(click.getValue());
            if (hover != null) {
                line.append(" | hover ");
                for (Content content : hover.getContents()) {
                    Object value = ((Text) content).getValue();
                    line.append(value instanceof BaseComponent[] ? TextComponent.toLegacyText((BaseComponent[]) value) : value);
                }
            }
            line.append('}');
        }
        if (part.getExtra() != null) {
            for (BaseComponent extra : part.getExtra()) {
                appendEvents(line, extra);
            }
        }
    }

    static RuntimeException unused() {
        return new UnsupportedOperationException("not part of the stand-in proxy");
    }

    /**
     * The console: it holds every permission.
     */
    private static class Console implements CommandSender {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { print("", TextComponent.fromLegacyText(message)); }
        @Override public void sendMessages(String... messages) { throw unused(); }
        @Override public void sendMessage(BaseComponent... message) { print("", message); }
        @Override public void sendMessage(BaseComponent message) { print("", message); }
        @Override public Collection<String> getGroups() { throw unused(); }
        @Override public void addGroups(String... groups) { throw unused(); }
        @Override public void removeGroups(String... groups) { throw unused(); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void setPermission(String permission, boolean value) { throw unused(); }
        @Override public Collection<String> getPermissions() { throw unused(); }
    }

    // ProxyServer

    @Override public String getName() { return "StandInProxy"; }
    /**
     * Both values are fixed here, where BungeeCord reports the versions it supports.
     */
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return 767; }
    @Override public String getTranslation(String name, Object... args) {
        // The arguments are ignored, and any key but no_permission comes back as its own name,
        // unlike BungeeCord, which formats a message from its translations with the arguments.
        return name.equals("no_permission") ? "§cYou do not have permission to execute this command!" : name;
    }
    @Override public Logger getLogger() { return this.logger; }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public CommandSender getConsole() { return this.console; }
    @Override public int getOnlineCount() { return this.players.size(); }
    @Override public ProxyConfig getConfig() { return this; }
    /**
     * Always empty, where BungeeCord takes the disabled commands from its configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptySet(); }

    /**
     * Disables the plug-ins and ends.
     */
    @Override public void stop() {
        // Only onDisable runs here: the players are not disconnected first, as BungeeCord does
        // when it stops.
        for (Plugin plugin : this.pluginManager.getPlugins()) {
            plugin.onDisable();
            this.logger.info("Disabled plugin " + plugin.getDescription().getName());
        }
        System.exit(0);
    }

    @Override public void stop(String reason) { throw unused(); }
    @Override public String getVersion() { throw unused(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw unused(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw unused(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unused(); }
    @Override public Map<String, ServerInfo> getServers() { throw unused(); }
    @Override public ServerInfo getServerInfo(String name) { throw unused(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unused(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unused(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unused(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unused(); }
    @Override public void registerChannel(String channel) { throw unused(); }
    @Override public void unregisterChannel(String channel) { throw unused(); }
    @Override public Collection<String> getChannels() { throw unused(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unused(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unused(); }
    @Override public TaskScheduler getScheduler() { throw unused(); }
    @Override public void broadcast(String message) { throw unused(); }
    @Override public void broadcast(BaseComponent... message) { throw unused(); }
    @Override public void broadcast(BaseComponent message) { throw unused(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unused(); }
    @Override public Title createTitle() { throw unused(); }
    @Override public Unsafe unsafe() { throw unused(); }

    // ProxyConfig

    @Override public int getPlayerLimit() { return PLAYER_LIMIT; }
    /**
     * Always false, where BungeeCord reads whether to log commands from its configuration; the
     * player limit above is likewise fixed.
     */
    @Override public boolean isLogCommands() { return false; }
    @Override public int getTimeout() { throw unused(); }
    @Override public String getUuid() { throw unused(); }
    @Override public Collection<ListenerInfo> getListeners() { throw unused(); }
    @Override public boolean isOnlineMode() { throw unused(); }
    @Override public int getRemotePingCache() { throw unused(); }
    @Override public int getServerConnectTimeout() { throw unused(); }
    @Override public int getRemotePingTimeout() { throw unused(); }
    @Override public int getThrottle() { throw unused(); }
    @Override public boolean isIpForward() { throw unused(); }
    @Override public String getFavicon() { throw unused(); }
    @Override public Favicon getFaviconObject() { throw unused(); }
}
