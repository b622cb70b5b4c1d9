/*
 * Starts the proxy with the plug-in and checks startup: the enable message, the default config.yml
 * and the data.yml written into plugins/PingUtils, and the info subcommand under both command
 * names. A second test shows that a config already present is kept as written.
 */
package de.f012.bungee.pingutils;

import static de.f012.bungee.pingutils.StandIn.assertHas;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {

	@TempDir
	Path dir;

	@Test
	void loadsEnablesAndAnswersUnderBothNames() throws Exception {
		try (StandIn proxy = StandIn.pingUtils(this.dir, null)) {
			// The first run returns everything printed during startup.
			assertHas(proxy.run(), "Enabled plugin PingUtils version 2.0 by f012");
			// With no config given, config.yml is the bundled resource copied byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")),
					Files.readAllBytes(this.dir.resolve("plugins/PingUtils/config.yml")));
			assertTrue(Files.exists(this.dir.resolve("plugins/PingUtils/data.yml")));
			assertHas(proxy.run("pingutils info"), "[PingUtils] PingUtils created by f012", "Version: 2.0", "Website:  http://pingutils.example");
			assertHas(proxy.run("pu info"), "PingUtils created by f012");
		}
	}

	@Test
	void leavesAConfigThatIsThereAlone() throws Exception {
		String config = "PingUtils2:\n  motd:\n    enabled: false\n";
		try (StandIn proxy = StandIn.pingUtils(this.dir, config)) {
			assertHas(proxy.run("ping 127.0.0.1"), "description A stand-in proxy");
		}
		// Checked after shutdown, so anything the plug-in saves on disable would show here too.
		assertEquals(config, new String(Files.readAllBytes(this.dir.resolve("plugins/PingUtils/config.yml")), UTF_8));
	}
}
