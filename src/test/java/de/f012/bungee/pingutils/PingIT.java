/*
 * Checks what the proxy answers to server-list pings once PingUtils is loaded: the description
 * (MOTD), the favicon and the player counts, which the proxy prints as lines starting "description
 * ", "favicon " and "players ". Players who join and quit are remembered by IP in
 * plugins/PingUtils/data.yml, and later pings from that IP get the known-player MOTD and icon.
 * Expected favicons are built in the test from PNG files it writes into the temporary folder,
 * encoded through BungeeCord's Favicon. Random choices are tested by pinging several times and
 * checking every answer.
 */
package de.f012.bungee.pingutils;

import static de.f012.bungee.pingutils.StandIn.assertHas;
import static de.f012.bungee.pingutils.StandIn.plain;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PingIT {

	/**
	 * The de_DE locale gives the stored country a known display name to compare against.
	 */
	private static final String STEVE = "join Steve 127.0.0.5 lobby de_DE";

	@TempDir
	Path dir;

	/**
	 * Returns the first output line starting with the prefix; if none does, the test fails and
	 * shows the whole output.
	 */
	private static String line(List<String> out, String start) {
		return out.stream().filter(l -> l.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError(plain(out)));
	}

	/**
	 * Writes a size×size PNG of one colour and returns its URL.
	 */
	private String icon(String name, int size, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, rgb);
		ImageIO.write(image, "png", this.dir.resolve(name).toFile());
		// The returned file URI goes into the config, so the plug-in reads by URL the same file
		// the test encodes later.
		return this.dir.resolve(name).toUri().toString();
	}

	private String favicon(String name) throws Exception {
		// Favicon.create accepts only 64×64 images, so this is called only for icons written at
		// size 64.
		return "favicon " + Favicon.create(ImageIO.read(this.dir.resolve(name).toFile())).getEncoded();
	}

	@Test
	void randomMotdFillsPlaceholders() throws Exception {
		String config = "PingUtils2:\n  motd:\n    enabled: true\n    list:\n    - '&aOne %real_curr_online%/%real_max_online%'\n    - 'Two%newline%&bline'\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			// Steve's join makes the real online count 1.
			proxy.run(STEVE);
			Set<String> seen = new HashSet<>();
			// Twenty pings make missing one of the two MOTDs unlikely: if each is picked with
			// equal chance, one is missed with probability 2 × 0.5^20, about 2 in a million. White
			// colour codes are dropped so only the text and the set colours are compared.
			for (int i = 0; i < 20; i++) seen.add(line(proxy.run("ping 127.0.0.1"), "description ").replace("§f", ""));
			// %newline% comes out as a line break, printed escaped as \n.
			assertEquals(new HashSet<>(Arrays.asList("description §aOne 1/100", "description Two\\n§bline")), seen);
		}
	}

	@Test
	void emptyMotdListWarnsAndKeepsTheProxyMotd() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, "PingUtils2:\n  motd:\n    enabled: true\n    list: []\n")) {
			// With an empty list the plug-in logs a warning and the ping keeps the proxy's
			// configured description.
			assertHas(proxy.run("ping 127.0.0.1"), "WARNING: [PingUtils] Random MOTDs enabled but no MOTD provided!", "description A stand-in proxy");
		}
	}

	@Test
	void playersAreRememberedByIpUnlessClearedOnRestart() throws Exception {
		Path data = this.dir.resolve("plugins/PingUtils/data.yml");
		String config = "PingUtils2:\n  clearDataOnRestart: %s\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, String.format(config, false))) {
			// The proxy closes at the end of this block, so data.yml is read after shutdown.
			proxy.run(STEVE, "quit Steve");
		}
		Configuration stored = ConfigurationProvider.getProvider(YamlConfiguration.class).load(data.toFile()).getSection("127-0-0-5");
		// The expected UUID is the offline-mode one derived from the name.
		assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(UTF_8)).toString(), stored.getString("uuid"));
		assertEquals("Steve", stored.getString("name"));
		// lastPlayed is in milliseconds and must lie within the last minute.
		assertTrue(System.currentTimeMillis() - stored.getLong("lastPlayed") < 60000);
		assertEquals("lobby", stored.getString("lastServerName"));
		// The country is the display name of the locale's country, in the default language of the
		// test JVM.
		assertEquals(new Locale("de", "DE").getDisplayCountry(), stored.getString("country"));
		// false runs first, since clearing first would remove the entry that the false case must
		// still find.
		for (boolean clear : new boolean[] { false, true }) {
			try (StandIn proxy = StandIn.pingUtils(this.dir, String.format(config, clear))) {
				proxy.run();
			}
			// After a restart the entry is kept unless clearDataOnRestart is true.
			assertEquals(!clear, ConfigurationProvider.getProvider(YamlConfiguration.class).load(data.toFile()).contains("127-0-0-5"));
		}
	}

	@Test
	void knownPlayersGetTheirOwnMotd() throws Exception {
		// dateFormat yyyy reduces %player_last_played% to the year, so it can be compared with the
		// current one.
		String config = "PingUtils2:\n  dateFormat: yyyy\n  motd:\n    enabled: true\n    list: [Hello]\n    knownEnabled: true\n"
				+ "    knownList: ['%player_name% %player_last_played% %player_last_server% %player_country%']\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			proxy.run(STEVE, "quit Steve");
			// The ping comes from Steve's remembered IP, so the known MOTD is filled from his
			// stored data.
			assertHas(proxy.run("ping 127.0.0.5"), "description Steve " + new SimpleDateFormat("yyyy").format(new Date()) + " lobby "
					+ new Locale("de", "DE").getDisplayCountry());
			// An unknown IP gets the normal list.
			assertHas(proxy.run("ping 127.0.0.1"), "description Hello");
		}
	}

	@Test
	void randomIconIsReadFromTheList() throws Exception {
		String config = "PingUtils2:\n  icon:\n    enabled: true\n    list: ['" + icon("a.png", 64, 0xffff0000) + "']\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			assertEquals(favicon("a.png"), line(proxy.run("ping 127.0.0.1"), "favicon "));
		}
	}

	@Test
	void unreadableOrMissizedIconsAreLoggedAndLeaveTheFavicon() throws Exception {
		// The URI points into the folder, but no file is ever written there.
		String missing = this.dir.resolve("missing.png").toUri().toString();
		// The 32-pixel icon is smaller than the 64×64 a favicon needs.
		String small = icon("small.png", 32, 0xff00ff00);
		String config = "PingUtils2:\n  icon:\n    enabled: true\n    list: ['" + missing + "', '" + small + "']\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			// Ten pings reach both entries: if each is picked with equal chance, one is missed
			// with probability 2 × 0.5^10, about 1 in 500.
			List<String> out = proxy.run(Collections.nCopies(10, "ping 127.0.0.1").toArray(new String[0]));
			assertHas(out, "Error while loading random Icon: " + missing, "Error while loading random Icon: " + small);
			// No ping may carry a favicon other than "favicon none".
			assertFalse(out.stream().anyMatch(l -> l.startsWith("favicon ") && !l.equals("favicon none")), plain(out));
		}
	}

	@Test
	void knownPlayersGetTheHeadIcon() throws Exception {
		icon("Steve.png", 64, 0xff0000ff);
		// headAPI is a URL template; with %player_name% filled it points at the Steve.png written
		// above.
		String config = "PingUtils2:\n  dateFormat: yyyy\n  headAPI: '" + this.dir.toUri() + "%player_name%.png'\n  icon:\n    enabled: true\n"
				+ "    list: ['" + icon("a.png", 64, 0xffff0000) + "']\n    knownEnabled: true\n    knownList: ['%player_head%']\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			proxy.run(STEVE, "quit Steve");
			// Steve's IP gets his head image through %player_head%, while the other IP gets the
			// normal icon.
			assertEquals(favicon("Steve.png"), line(proxy.run("ping 127.0.0.5"), "favicon "));
			assertEquals(favicon("a.png"), line(proxy.run("ping 127.0.0.1"), "favicon "));
		}
	}

	@Test
	void fakeLimitIsShown() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, "PingUtils2:\n  fakelimit:\n    enabled: true\n    limit: 777\n")) {
			// Nobody is online, so 0 is shown against the fake limit 777.
			assertEquals("players 0/777", line(proxy.run("ping 127.0.0.1"), "players "));
		}
	}

	@Test
	void fakeOnlineStaysForItsSecondsThenIsDrawnAnew() throws Exception {
		String config = "PingUtils2:\n  fakeonline:\n    enabled: true\n    min: 1\n    max: 1000000\n    staySeconds: 2\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			String first = line(proxy.run("ping 127.0.0.1"), "players ");
			// "players " is 8 characters, so the count runs from index 8 to the slash: "players
			// 5312/20" gives 5312.
			int online = Integer.parseInt(first.substring(8, first.indexOf('/')));
			assertTrue(online >= 1 && online <= 1000000, first);
			// A second ping within the 2 staying seconds repeats the same count.
			assertEquals(first, line(proxy.run("ping 127.0.0.1"), "players "));
			// 2.5 s outlasts the 2 s stay; if the new draw is uniform, it matches the old one with
			// chance about 1 in a million.
			Thread.sleep(2500);
			assertNotEquals(first, line(proxy.run("ping 127.0.0.1"), "players "));
		}
	}
}
