/*
 * Drives the PingUtils /pingutils command (alias /pu) through a proxy process started by StandIn,
 * from the console and from joined players, and checks what it prints and what it writes to
 * plugins/PingUtils/config.yml. Each test gets a fresh temporary folder, so config and data never
 * carry over between tests. Input lines such as "join", "chat", "ping" and bare console commands
 * reach the proxy in order. Each run call returns only the output printed since the previous call,
 * so a test can assert on one step at a time.
 */
package de.f012.bungee.pingutils;

import static de.f012.bungee.pingutils.StandIn.assertHas;
import static de.f012.bungee.pingutils.StandIn.plain;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandIT {

	private static final String STEVE = "join Steve 127.0.0.5 lobby en_US pingutils.use pingutils.listmotds pingutils.listicons";

	@TempDir
	Path dir;

	/**
	 * Reads the config back from disk under its PingUtils2 root section, so the tests see what the
	 * plug-in wrote, not what it holds in memory.
	 */
	private Configuration saved() throws Exception {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.dir.resolve("plugins/PingUtils/config.yml").toFile())
				.getSection("PingUtils2");
	}

	@Test
	void helpIsClickableForPlayersOnly() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, null)) {
			List<String> help = proxy.run("join Steve 127.0.0.5 lobby en_US pingutils.use", "chat Steve /pingutils");
			// Counts the help lines whose command part suggests a /pingutils command when clicked;
			// plain strips colour codes so the brace notation the proxy prints for components can
			// be matched as text.
			assertEquals(14, Arrays.stream(plain(help).split("\n")).filter(l -> l.contains("{/pingutils | click SUGGEST_COMMAND /pingutils ")).count(), plain(help));
			// The hover text is matched with escaped newlines, as the proxy prints it as
			// backslash-n inside one line.
			assertHas(help, "{ addmotd | click SUGGEST_COMMAND /pingutils addmotd <MOTD> | hover Description:\\nAdds a MOTD to the MOTD list."
					+ "\\n\\nExample:\\n/pingutils addmotd Hello User!\\n\\nPermission:\\npingutils.addmotd}");
			// From the console the bare command prints nothing at all, so the returned output is
			// empty.
			assertTrue(proxy.run("pingutils").isEmpty());
		}
	}

	@Test
	void reloadTakesHandEditsThenOnly() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, "PingUtils2:\n  motd:\n    enabled: true\n    list: [Old]\n")) {
			// An empty run waits until the startup output ends, so the plug-in has loaded the Old
			// config before the file is rewritten; without it the edit could land before the load
			// and the first ping would already show New.
			proxy.run();
			Files.write(this.dir.resolve("plugins/PingUtils/config.yml"), "PingUtils2:\n  motd:\n    enabled: true\n    list: [New]\n".getBytes(UTF_8));
			// A hand edit is not picked up by a ping alone; the plug-in keeps serving the config
			// it loaded.
			assertHas(proxy.run("ping 127.0.0.1"), "description Old");
			assertHas(proxy.run("pingutils reload", "ping 127.0.0.1"), "[PingUtils] Config reloaded!", "description New");
		}
	}

	@Test
	void listsShowEntriesPreviewsAndDeleteButtons() throws Exception {
		String config = "PingUtils2:\n  dateFormat: yyyy\n  motd:\n    list: ['&aHi %real_curr_online%']\n    knownList: ['Hi %player_name%']\n"
				+ "  icon:\n    list: ['file:/a.png']\n    knownList: ['file:/b.png']\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			// The preview fills %real_curr_online% with 1, the one joined player, and its &a
			// colour is stripped by plain; each entry's delete button runs the remove with its
			// index 0 and relist.
			assertHas(proxy.run(STEVE, "chat Steve /pu listmotds"), "[0] Raw: &aHi %real_curr_online%", "Preview: Hi 1",
					"[Delete] | click RUN_COMMAND /pingutils removemotd 0 relist}");
			// A player's preview of a known MOTD fills %player_name% with that player's own name.
			assertHas(proxy.run("chat Steve /pu listknownmotds"), "[0] Raw: Hi %player_name%", "Preview: Hi Steve",
					"[Delete] | click RUN_COMMAND /pingutils removeknownmotd 0 relist}");
			assertHas(proxy.run("chat Steve /pu listicons"), "[0] URL: file:/a.png", "[Delete] | click RUN_COMMAND /pingutils removeicon 0 relist}");
			assertHas(proxy.run("chat Steve /pu listknownicons"), "[0] URL: file:/b.png",
					"[Delete] | click RUN_COMMAND /pingutils removeknownicon 0 relist}");
			// From the console the same list leaves %player_name% unfilled and shows no delete
			// buttons.
			List<String> console = proxy.run("pu listknownmotds");
			assertHas(console, "Preview: Hi %player_name%");
			assertFalse(plain(console).contains("Delete"), plain(console));
		}
	}

	@Test
	void addsJoinTheirWordsAndAreSavedAtOnce() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, "PingUtils2:\n  dateFormat: yyyy\n")) {
			// Words after the subcommand are joined with single spaces, so "Hello big World" is
			// saved as one entry; the last two adds carry no valid URL.
			List<String> out = proxy.run("pu addmotd Hello big World", "pu addknownmotd Hi %player_name%", "pu addicon file:/my icon.png",
					"pu addknownicon file:/k.png", "pu addicon no url", "pu addknownicon nourl");
			// Exactly two "Invalid URL!" replies, from the two malformed adds; "file:/my icon.png"
			// is accepted despite its space.
			assertEquals(2, out.stream().filter(l -> l.endsWith("Invalid URL!")).count(), plain(out));
			// Reading the file while the proxy still runs shows each add was written to disk at
			// once, not only on shutdown.
			Configuration saved = saved();
			assertEquals(Arrays.asList("Hello big World"), saved.getStringList("motd.list"));
			assertEquals(Arrays.asList("Hi %player_name%"), saved.getStringList("motd.knownList"));
			// The space in the accepted icon URL is saved percent-encoded as %20.
			assertEquals(Arrays.asList("file:/my%20icon.png"), saved.getStringList("icon.list"));
			assertEquals(Arrays.asList("file:/k.png"), saved.getStringList("icon.knownList"));
		}
	}

	@Test
	void removesCheckTheIdAndRelistTheirOwnList() throws Exception {
		String config = "PingUtils2:\n  motd:\n    list: [a, b]\n    knownList: [a, b]\n  icon:\n    list: [a, b]\n    knownList: [a, b]\n";
		// Each row gives the subcommand, the config path of its list, the header its relist prints
		// and its empty-list message.
		String[][] lists = { { "removemotd", "motd.list", "List of Motds:", "No Motds available!" },
				{ "removeknownmotd", "motd.knownList", "List of Motds (For IP-Identified Players):", "No Motds available!" },
				{ "removeicon", "icon.list", "List of Icons:", "No Icons available!" },
				{ "removeknownicon", "icon.knownList", "List of Icons (For IP-Identified Players):", "No Icons available!" } };
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			for (String[] list : lists) {
				String remove = "pingutils " + list[0] + " ";
				// With the list [a, b]: "x" is no number, -1 is negative, 2 equals the size and so
				// names no entry, and only 0 removes, deleting a.
				List<String> out = proxy.run(remove + "x", remove + "-1", remove + "2", remove + "0");
				assertHas(out, "Invalid ID", "ID must be positive!", "ID too big!", "removed");
				// Without the relist word no list is printed after a removal.
				assertFalse(plain(out).contains("List of"), plain(out));
				// Only the valid remove changed the list, leaving [b] on disk.
				assertEquals(Arrays.asList("b"), saved().getStringList(list[1]));
				// Removing index 0 again empties the list, so the relist prints its header
				// followed by the empty-list message.
				assertHas(proxy.run(remove + "0 relist"), "removed", list[2], list[3]);
			}
		}
	}

	@Test
	void permissionsAndRequiredArgumentsAreChecked() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, null)) {
			// Bob holds no permissions; Steve holds only pingutils.use.
			List<String> out = proxy.run("join Bob 127.0.0.6 lobby en_US", "join Steve 127.0.0.5 lobby en_US pingutils.use",
					"chat Bob /pu info", "chat Steve /pu info", "pu addmotd");
			// Bob is refused with the proxy's own message, before PingUtils runs; Steve passes
			// that check but PingUtils refuses him the info subcommand; the console's addmotd
			// without a MOTD is refused for its missing argument.
			assertHas(out, "[Bob] You do not have permission to execute this command!", "[Steve] [PingUtils] No Permission!",
					"[PingUtils] Missing Arguments! Run /pingutils");
			// No info text appeared, so neither player's info request ran.
			assertFalse(plain(out).contains("created by"), plain(out));
		}
	}
}
