/*
 * Packs the plug-in library and LibraryPlugin into a jar of their own, starts a proxy with only
 * that jar, and checks how the library routes /give arguments to runnables and what HTML help it
 * writes. The jar is rebuilt before each test in the fresh temporary folder.
 */
package de.f012.bungee.pluginlib;

import static de.f012.bungee.pingutils.StandIn.assertHas;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.f012.bungee.pingutils.StandIn;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginLibIT {

	@TempDir
	Path dir;

	/**
	 * Packs the library and LibraryPlugin into plugins/Library.jar.
	 */
	@BeforeEach
	void packLibraryPlugin() throws Exception {
		Files.createDirectories(this.dir.resolve("plugins"));
		// plugin.yml at the jar root names the main class and the plug-in name Library, so the
		// help file lands in plugins/Library.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(this.dir.resolve("plugins/Library.jar")))) {
			jar.putNextEntry(new JarEntry("plugin.yml"));
			jar.write("name: Library\nmain: de.f012.bungee.pluginlib.LibraryPlugin\nversion: '1'\n".getBytes(UTF_8));
			// The main classes supply the library and the test classes supply LibraryPlugin; both
			// live under the package folder walked here.
			for (Path root : new Path[] { Paths.get("target/classes"), Paths.get("target/test-classes") }) {
				try (Stream<Path> files = Files.walk(root.resolve("de/f012/bungee/pluginlib"))) {
					for (Iterator<Path> it = files.filter(Files::isRegularFile).iterator(); it.hasNext();) {
						Path file = it.next();
						// Jar entry names use '/', whatever the platform's separator is.
						jar.putNextEntry(new JarEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
						Files.copy(file, (OutputStream) jar);
					}
				}
			}
		}
	}

	@Test
	void plainArgumentsReachTheirRunnableWhole() throws Exception {
		// new StandIn instead of pingUtils, so PingUtils.jar is not loaded.
		try (StandIn proxy = new StandIn(this.dir)) {
			assertHas(proxy.run("give Steve 5"), "ran with [Steve, 5]");
			// The executive word "all" is consumed, so its runnable gets only [5].
			assertHas(proxy.run("give all 5"), "ran with [5]");
		}
	}

	@Test
	void htmlHelpTablesEveryUsage() throws Exception {
		try (StandIn proxy = new StandIn(this.dir)) {
			// An empty run waits for startup and with it onEnable, which writes the help file.
			proxy.run();
		}
		String html = new String(Files.readAllBytes(this.dir.resolve("plugins/Library/commandhelp.html")), UTF_8);
		assertTrue(html.contains("<tr><td>/give</td><td>give.use</td><td>Gives items.</td><td>No Example</td></tr>"), html);
		// Angle brackets mark a required value and square brackets an optional one, HTML-escaped
		// in the table.
		assertTrue(html.contains("<tr><td>/give &lt;player&gt; [amount]</td><td>give.use</td>"), html);
		assertTrue(html.contains("<tr><td>/give all &lt;amount&gt;</td><td>give.all</td><td>Gives everybody items.</td><td>/give all 5</td></tr>"), html);
	}
}
