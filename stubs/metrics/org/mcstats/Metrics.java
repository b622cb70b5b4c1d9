/*
 * A stand-in for MCStats Metrics, which no registry serves; it is not the real library. It keeps
 * only what PingUtilsBungee.setupMetrics calls and sends nothing anywhere. It is compiled into the
 * plug-in jar, as a plug-in carries this class in its own jar.
 */
package org.mcstats;

import java.io.IOException;

import net.md_5.bungee.api.plugin.Plugin;

public class Metrics {

	public Metrics(Plugin plugin) throws IOException {
	}

	/**
	 * Starts nothing: no statistics are collected or sent.
	 */
	public void start() {
	}
}
