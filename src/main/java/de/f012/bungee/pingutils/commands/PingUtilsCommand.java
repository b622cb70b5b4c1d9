/*
 * Defines the /pingutils command (alias pu) as a set of subcommands, each a runnable paired with
 * help metadata for the command guide. Four lists from the config manager are handled: random
 * MOTDs, random icons and the known-player variant of each. The list subcommands print each entry
 * with its zero-based position, and the remove subcommands take that same position. Each clickable
 * delete button runs the matching remove with that index plus a relist argument, which then
 * re-runs the list. Add and remove read a list from the config manager, change it and hand it back
 * through the matching setter.
 */
package de.f012.bungee.pingutils.commands;

import de.f012.bungee.pingutils.PingUtilsBungee;
import de.f012.bungee.pingutils.managers.PlaceholderManager;
import de.f012.bungee.pluginlib.CustomCommand;
import de.f012.bungee.pluginlib.utils.Command;
import de.f012.bungee.pluginlib.utils.CommandGuide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PingUtilsCommand extends CustomCommand {
	
	/**
	 * Plugin whose prefix, description and config manager the subcommands read.
	 */
	private PingUtilsBungee instance;
	
	public PingUtilsCommand(PingUtilsBungee instance) {
		super(instance, "pingutils", "pingutils.use", "PingUtils main Command", new String[]{"pu"});
		this.instance = instance;
		// Attaches every subcommand to the Command returned by getCommand, after the instance
		// field is set so the runnables can use it.
		this.setupCommands();
	}
	
	private void setupCommands() {
		Command cmd = this.getCommand();
		
		cmd.addExecutiveArgument("info", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Name, author and version come from the plugin description, not from anything
				// stored in this class.
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§e" + instance.getDescription().getName() + " §bcreated by §e" + instance.getDescription().getAuthor()));
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§bVersion: §e" + instance.getDescription().getVersion()));
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§bWebsite: §e http://pingutils.example"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("info", "Shows information about this Plugin.", "/pingutils info", "pingutils.info"));
		
		cmd.addExecutiveArgument("reload", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Only the config manager is reloaded; the data storage manager is left as it is.
				instance.getConfigManager().reloadConfig();
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aConfig reloaded!"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("reload", "Reloads the Configuration File.", "/pingutils reload", "pingutils.reload"));
		
		cmd.addExecutiveArgument("listmotds", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Motds:"));
				// An empty list ends after the heading with a single notice and no entries.
				List<String> motds = instance.getConfigManager().getRandomMotds();
				if (motds.size() < 1) {
					sender.sendMessage(TextComponent.fromLegacyText("§cNo Motds available!"));
					return;
				}
				// i is the zero-based position shown in brackets and is the same index removemotd
				// expects, so entry [2] is deleted by /pingutils removemotd 2.
				int i = 0;
				for (String motd : motds) {
					sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + motd));
					// Whether checkPlayer returns a player decides both the placeholder context
					// and the delete button; when it returns null, the preview is built with a
					// null player and no button is sent.
					ProxiedPlayer player = checkPlayer(sender);
					// %newline% becomes a line break plus four spaces, so "A%newline%B" previews
					// as A with an indented B on the next line; PlaceholderManager then resolves
					// placeholders for the player.
					String previewMotd = new PlaceholderManager(instance).replace(motd.replace("%newline%", "\n    "), player);
					sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewMotd));
					if (player != null) {
						ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
						// The click runs removemotd with this index and a second argument, relist,
						// so after deleting, listmotds runs again and shows the shifted indices.
						cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removemotd " + i + " relist"));
						sender.sendMessage(cb.create());
					}
					// Blank separator between entries but not after the last: with 3 entries, i=0
					// and i=1 get one, i=2 none.
					if (i + 1 < motds.size()) sender.sendMessage(TextComponent.fromLegacyText(""));
					i++;
				}
			}
		}, new CommandGuide.ExecutiveArgumentInfo("listmotds", "Lists all available MOTDs.", "/pingutils listmotds", "pingutils.listmotds"));
		
		cmd.addExecutiveArgument("listicons", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Icons:"));
				// Icons get no preview; only the stored URL and, for players, a delete button are
				// shown.
				List<String> icons = instance.getConfigManager().getRandomIcons();
				if (icons.size() < 1) {
					sender.sendMessage(TextComponent.fromLegacyText("§cNo Icons available!"));
					return;
				}
				int i = 0;
				for (String icon : icons) {
					sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aURL: §7" + icon));
					ProxiedPlayer player = checkPlayer(sender);
					if (player != null) {
						ComponentBuilder cb = new ComponentBuilder("§e[§cDelete§e]");
						cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeicon " + i + " relist"));
						player.sendMessage(cb.create());
					}
					if (i + 1 < icons.size()) sender.sendMessage(TextComponent.fromLegacyText(""));
					i++;
				}
			}
		}, new CommandGuide.ExecutiveArgumentInfo("listicons", "Lists all available icons.", "/pingutils listicons", "pingutils.listicons"));
		
		cmd.addExecutiveArgument("listknownmotds", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Motds (For IP-Identified Players):"));
				// Same layout as listmotds, but over the known-player MOTD list, with delete
				// buttons pointing at removeknownmotd.
				List<String> motds = instance.getConfigManager().getRandomKnownMotds();
				if (motds.size() < 1) {
					sender.sendMessage(TextComponent.fromLegacyText("§cNo Motds available!"));
					return;
				}
				int i = 0;
				for (String motd : motds) {
					sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + motd));
					ProxiedPlayer player = checkPlayer(sender);
					String previewMotd = new PlaceholderManager(instance).replace(motd.replace("%newline%", "\n    "), player);
					sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewMotd));
					if (player != null) {
						ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
						cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeknownmotd " + i + " relist"));
						player.sendMessage(cb.create());
					}
					if (i + 1 < motds.size()) sender.sendMessage(TextComponent.fromLegacyText(""));
					i++;
				}
			}
		}, new CommandGuide.ExecutiveArgumentInfo("listknownmotds", "Lists all available MOTDs for known players (IP-Identified)", "/pingutils listknownmotds", "pingutils.listmotds"));
		
		cmd.addExecutiveArgument("listknownicons", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Icons (For IP-Identified Players):"));
				// Same layout as listicons, over the known-player icon list, with delete buttons
				// pointing at removeknownicon.
				List<String> icons = instance.getConfigManager().getRandomKnownIcons();
				if (icons.size() < 1) {
					sender.sendMessage(TextComponent.fromLegacyText("§cNo Icons available!"));
					return;
				}
				int i = 0;
				for (String icon : icons) {
					sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aURL: §7" + icon));
					ProxiedPlayer player = checkPlayer(sender);
					if (player != null) {
						ComponentBuilder cb = new ComponentBuilder("§e[§cDelete§e]");
						cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeknownicon " + i + " relist"));
						player.sendMessage(cb.create());
					}
					if (i + 1 < icons.size()) sender.sendMessage(TextComponent.fromLegacyText(""));
					i++;
				}
			}
		}, new CommandGuide.ExecutiveArgumentInfo("listknownicons", "Lists all available icons for known players (IP-Identified)", "/pingutils listknownicons", "pingutils.listicons"));
		
		cmd.addExecutiveArgument("addmotd", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// All arguments are joined with single spaces to rebuild the MOTD text, so
				// /pingutils addmotd Hello User! stores "Hello User!".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					sb.append(args[i]);
					if (i + 1 < args.length) sb.append(" ");
				}
				List<String> motds = instance.getConfigManager().getRandomMotds();
				// Appended at the end, so the new MOTD gets the next index in listmotds;
				// duplicates are not checked.
				motds.add(sb.toString());
				instance.getConfigManager().setRandomMotds(motds);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMOTD set!"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("addmotd", "Adds a MOTD to the MOTD list.", "/pingutils addmotd Hello User!", "pingutils.addmotd", new CommandGuide.ValueArgumentInfo("MOTD", "The Message of the Day.", "Hello User", true)));
		
		cmd.addExecutiveArgument("addknownmotd", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Same joining as addmotd, but the text goes to the known-player MOTD list.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					sb.append(args[i]);
					if (i + 1 < args.length) sb.append(" ");
				}
				List<String> motds = instance.getConfigManager().getRandomKnownMotds();
				motds.add(sb.toString());
				instance.getConfigManager().setRandomKnownMotds(motds);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMOTD set!"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("addknownmotd", "Adds a MOTD to the MOTD list for known users.", "/pingutils addknownmotd Hello %player_name%", "pingutils.addmotd", new CommandGuide.ValueArgumentInfo("MOTD", "The Message of the Day.", "Hello %player_name%", true)));
		
		cmd.addExecutiveArgument("addicon", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					sb.append(args[i]);
					if (i + 1 < args.length) sb.append("%20");
				}
				String url = sb.toString();
				try {
					// Only syntax is checked: the URL constructor throws for an absent or unknown
					// protocol but does not contact the host, and the object is discarded.
					new URL(url);
				} catch (MalformedURLException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid URL!"));
					return;
				}
				List<String> urls = instance.getConfigManager().getRandomIcons();
				// Appended at the end with no duplicate check; its index in listicons is the old
				// size.
				urls.add(url);
				instance.getConfigManager().setRandomIcons(urls);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon set!"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("addicon", "Adds an Icon to the Icon list.", "/pingutils addicon http://pingutils.example/image.png", "pingutils.addicon", new CommandGuide.ValueArgumentInfo("URL", "The URL heading to the Icon.", "http://domain.tld/image.png", true)));
		
		cmd.addExecutiveArgument("addknownicon", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Same joining and URL check as addicon, applied to the known-player icon list.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					sb.append(args[i]);
					if (i + 1 < args.length) sb.append("%20");
				}
				String url = sb.toString();
				try {
					new URL(url);
				} catch (MalformedURLException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid URL!"));
					return;
				}
				List<String> urls = instance.getConfigManager().getRandomKnownIcons();
				urls.add(url);
				instance.getConfigManager().setRandomKnownIcons(urls);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon set!"));
			}
		}, new CommandGuide.ExecutiveArgumentInfo("addknownicon", "Adds an Icon to the Icon list for known users.", "/pingutils addknownicon http://pingutils.example/%player_name%.png", "pingutils.addicon", new CommandGuide.ValueArgumentInfo("URL", "The URL heading to the Icon.", "http://domain.tld/image.png", true)));
		
		cmd.addExecutiveArgument("removemotd", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Removal works on a new ArrayList copy of the configured list, which is then
				// passed to setRandomMotds to replace it.
				ArrayList<String> motds = new ArrayList<>(instance.getConfigManager().getRandomMotds());
				int id = 0;
				try {
					// args[0] is the index printed by listmotds; non-numeric text is rejected
					// before any change.
					id = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
					return;
				}
				// Valid ids run from 0 to size - 1: with 3 MOTDs, -1 is rejected as not positive
				// and 3 or more as too big, while 0 is accepted.
				if (id < 0) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
					return;
				}
				if (id > motds.size() - 1) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
					return;
				}
				// remove(int) deletes by position because id is a primitive int; later entries
				// shift down by one.
				motds.remove(id);
				instance.getConfigManager().setRandomMotds(motds);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMotd removed"));
				// Any second argument triggers the relist, not only the word relist; the delete
				// buttons always send relist.
				if (args.length > 1) instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listmotds");
			}
		}, new CommandGuide.ExecutiveArgumentInfo("removemotd", "Removes a MOTD from the MOTD list.", "/pingutils removemotd 6", "pingutils.removemotd", new CommandGuide.ValueArgumentInfo("id", "The ID of the MOTD.", "5", true), new CommandGuide.ValueArgumentInfo("relist", "If the leftover MOTDs should be listed after this command.", false)));
		
		cmd.addExecutiveArgument("removeknownmotd", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Same steps as removemotd, against the known-player MOTD list.
				ArrayList<String> motds = new ArrayList<>(instance.getConfigManager().getRandomKnownMotds());
				int id = 0;
				try {
					id = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
					return;
				}
				if (id < 0) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
					return;
				}
				if (id > motds.size() - 1) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
					return;
				}
				motds.remove(id);
				instance.getConfigManager().setRandomKnownMotds(motds);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMotd removed"));
				// Relists through listknownmotds so the shown indices match the shortened
				// known-player list.
				if (args.length > 1) instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listknownmotds");
			}
		}, new CommandGuide.ExecutiveArgumentInfo("removeknownmotd", "Removes a MOTD from the MOTD list (for known players).", "/pingutils removeknownmotd 6", "pingutils.removemotd", new CommandGuide.ValueArgumentInfo("id", "The ID of the MOTD.", "5", true), new CommandGuide.ValueArgumentInfo("relist", "If the leftover MOTDs should be listed after this command.", false)));
		
		cmd.addExecutiveArgument("removeicon", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Same steps as removemotd, against the icon list, with indices taken from
				// listicons.
				ArrayList<String> urls = new ArrayList<>(instance.getConfigManager().getRandomIcons());
				int id = 0;
				try {
					id = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
					return;
				}
				if (id < 0) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
					return;
				}
				if (id > urls.size() - 1) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
					return;
				}
				urls.remove(id);
				instance.getConfigManager().setRandomIcons(urls);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon removed."));
				if (args.length > 1) instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listicons");
			}
		}, new CommandGuide.ExecutiveArgumentInfo("removeicon", "Removes an icon from the Icon list.", "/pingutils removeicon 6", "pingutils.removeicon", new CommandGuide.ValueArgumentInfo("id", "The ID of the Icon's URL.", "2", true), new CommandGuide.ValueArgumentInfo("relist", "If the leftover icon URLs shoult be listed after this command.", false)));
		
		cmd.addExecutiveArgument("removeknownicon", new Command.CommandRunnable() {
			@Override
			public void run(CommandSender sender, String[] args) {
				// Same steps as removeicon, against the known-player icon list, with indices taken
				// from listknownicons.
				ArrayList<String> urls = new ArrayList<>(instance.getConfigManager().getRandomKnownIcons());
				int id = 0;
				try {
					id = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
					return;
				}
				if (id < 0) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
					return;
				}
				if (id > urls.size() - 1) {
					sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
					return;
				}
				urls.remove(id);
				instance.getConfigManager().setRandomKnownIcons(urls);
				sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon removed."));
				if (args.length > 1) instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listknownicons");
			}
		}, new CommandGuide.ExecutiveArgumentInfo("removeknownicon", "Removes an icon from the Icon list (for known Players).", "/pingutils removeknownicon 6", "pingutils.removeicon", new CommandGuide.ValueArgumentInfo("id", "The ID of the Icon's URL.", "2", true), new CommandGuide.ValueArgumentInfo("relist", "If the leftover icon URLs shoult be listed after this command.", false)));
	}
}
