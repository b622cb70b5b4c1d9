package de.f012.bungee.pingutils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in proxy (stubs/proxy) in a process and folder of its own, driven by its input lines.
 */
public final class StandIn implements AutoCloseable {

	private final Process process;
	private final Writer in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
	private int marks;

	/**
	 * Starts the stand-in in dir with the jars that are in dir/plugins.
	 */
	public StandIn(Path dir) throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		String classpath = Paths.get("target/proxy-classes").toAbsolutePath() + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get("target/proxy.classpath")), UTF_8).trim();
		this.process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classpath, "standin.StandInProxy").directory(dir.toFile()).redirectErrorStream(true).start();
		this.in = new OutputStreamWriter(this.process.getOutputStream(), UTF_8);
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(this.process.getInputStream(), UTF_8))
				.lines().forEach(this.out::add));
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Starts the stand-in in dir with the built plug-in jar, writing config.yml first unless it is
	 * null.
	 */
	public static StandIn pingUtils(Path dir, String config) throws Exception {
		Files.createDirectories(dir.resolve("plugins/PingUtils"));
		if (config != null) Files.write(dir.resolve("plugins/PingUtils/config.yml"), config.getBytes(UTF_8));
		Files.copy(Paths.get("target/PingUtils.jar"), dir.resolve("plugins/PingUtils.jar"), StandardCopyOption.REPLACE_EXISTING);
		return new StandIn(dir);
	}

	/**
	 * Sends the lines and returns all that the stand-in printed since the last call.
	 */
	public List<String> run(String... lines) throws Exception {
		String mark = "mark " + ++this.marks;
		for (String line : lines) this.in.write(line + "\n");
		this.in.write(mark + "\n");
		this.in.flush();
		List<String> printed = new ArrayList<>();
		for (String line = next(); !line.endsWith("Command not found: " + mark); line = next()) printed.add(line);
		return printed;
	}

	private String next() throws InterruptedException {
		String line = this.out.poll(30, TimeUnit.SECONDS);
		assertTrue(line != null, "the stand-in printed nothing for 30 s");
		return line;
	}

	/**
	 * The lines without their colour codes.
	 */
	public static String plain(List<String> lines) {
		return String.join("\n", lines).replaceAll("§.", "");
	}

	/**
	 * Fails, showing the output, unless every text stands in the lines without colour codes.
	 */
	public static void assertHas(List<String> lines, String... texts) {
		for (String text : texts) assertTrue(plain(lines).contains(text), "no \"" + text + "\" in:\n" + plain(lines));
	}

	@Override
	public void close() throws Exception {
		this.in.write("end\n");
		this.in.flush();
		if (!this.process.waitFor(30, TimeUnit.SECONDS)) this.process.destroyForcibly();
	}
}
