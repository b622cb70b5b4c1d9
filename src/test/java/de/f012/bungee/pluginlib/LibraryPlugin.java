package de.f012.bungee.pluginlib;

import de.f012.bungee.pluginlib.utils.Command;
import de.f012.bungee.pluginlib.utils.CommandGuide.ExecutiveArgumentInfo;
import de.f012.bungee.pluginlib.utils.CommandGuide.ValueArgumentInfo;

import java.util.Arrays;

import net.md_5.bungee.api.CommandSender;

/**
 * A plug-in that uses the library as a plug-in would; PluginLibIT packs it into a jar of its own
 * for the stand-in proxy. "/give" echoes the arguments that reach its runnables.
 */
public class LibraryPlugin extends CustomPlugin {

	@Override
	public void onLoad() {
	}

	@Override
	public void onEnable() {
		Command.CommandRunnable echo = new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				sender.sendMessage("ran with " + Arrays.toString(args));
			}
		};
		CustomCommand give = new CustomCommand(this, "give", "give.use", "Gives items.", new String[0]) {
		};
		give.getCommand().setPlainExecutable(echo, new ValueArgumentInfo("player", true), new ValueArgumentInfo("amount", false));
		give.getCommand().addExecutiveArgument("all", echo,
				new ExecutiveArgumentInfo("all", "Gives everybody items.", "/give all 5", "give.all", new ValueArgumentInfo("amount", true)));
		this.getDataFolder().mkdirs();
		give.getCommand().generateHTMLHelp();
		this.registerCommand(give);
	}

	@Override
	public void onDisable() {
	}
}
