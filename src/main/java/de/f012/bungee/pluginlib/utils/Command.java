package de.f012.bungee.pluginlib.utils;

import de.f012.bungee.pluginlib.CustomPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Handles the permissions, arguments and help of a command
 * <br>
 * You should use {@link de.f012.bungee.pluginlib.CustomCommand}
 */
public class Command {

    /**
     * The {@link CustomPlugin} instance
     */
    private CustomPlugin instance;
    /**
     * The commands name
     */
    private String commandName;
    /**
     * The commands permission
     */
    private String permission;
    /**
     * The {@link CommandGuide} instance
     */
    private CommandGuide guide;
    /**
     * The executive arguments
     * @see {@link ExecutiveArgument}
     */
    private ArrayList<ExecutiveArgument> arguments = new ArrayList<>();
    /**
     * The command arguments
     */
    private CommandGuide.ValueArgumentInfo[] plainArgumentInfo;
    /**
     * The runnable for the command when there are no executive arguments used
     * If no plain arguments are set, the command help is shown instead
     * @see {@link #handle(CommandSender, String[])}
     */
    private CommandRunnable plainRunnable;

    /**
     * The guide gets the same name, permission and description, so the help shows the permission
     * that handle() checks. A null permission reaches the guide as null, not as the "No Permission
     * needed" default.
     */
    public Command(CustomPlugin instance, String name, String permission, String description) {
        this.instance = instance;
        this.commandName = name;
        this.permission = permission;
        this.guide = new CommandGuide(name, description, permission);
    }

    /**
     * Generate a HTML file holding all information about the command and it's executive and plain arguments
     */
    public void generateHTMLHelp() {
        // The file name is fixed. Each call replaces whatever file this or any other command of
        // the plugin wrote there before.
        File f = new File(instance.getDataFolder(), "commandhelp.html");
        this.guide.buildHTMLHelp(f);
    }


    /**
     * Add an ExecutiveArgument to the command
     * @param name the arguments name
     * @param runnable the {@link CommandRunnable} storing the arguments code to be executed
     * @param info the arguments info {@link CommandGuide.ExecutiveArgumentInfo}
     * @return Returns this instance for proper chaining
     */
    public Command addExecutiveArgument(String name, CommandRunnable runnable, CommandGuide.ExecutiveArgumentInfo info) {
        // Arguments are matched in the order they were added, so if two share a name only the
        // first one ever runs. The info also goes to the guide, so the help lists it.
        this.arguments.add(new ExecutiveArgument(name, runnable, info));
        this.guide.addExecArgumentInfo(info);
        return this;
    }

    /**
     * Set the commands code to be executed if there are no executive arguments used
     * @param runnable the {@link CommandRunnable} storing the commands code to be executed
     * @param info the commands info {@link CommandGuide.ValueArgumentInfo}
     * @return Returns this instance for proper chaining
     */
    public Command setPlainExecutable(CommandRunnable runnable, CommandGuide.ValueArgumentInfo... info) {
        // This replaces any earlier runnable and info array. The guide keeps info added before, so
        // a second call lists both sets in the help.
        this.plainRunnable = runnable;
        this.plainArgumentInfo = info;
        for(CommandGuide.ValueArgumentInfo arg : info)
            this.guide.addValArgumentInfo(arg);
        return this;
    }

    /**
     * Handle the command
     * @param sender The sender who is sending the command
     * @param args The arguments the sender sends/wants to pass on to the commands executive arguments
     */
    public void handle(CommandSender sender, String[] args) {
        // Permission check
        if(this.permission != null && !this.permission.isEmpty() && !sender.hasPermission(this.permission)) {
            // A null or empty command permission skips this check, so every sender gets through.
            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cNo Permission!"));
            return;
        }
        // Check if there are arguments
        if(args.length == 0) {
            // If no, generate the commands help
            this.guide.generateHelp(sender);
            // With no arguments the plain runnable is never called. Players get the help page, and
            // other senders get no output at all.
            return;
        }
        // Loop through all arguments and check if the current argument is an executive argument
        for(ExecutiveArgument exArg : arguments) {
            // If yes, do all the following:
            if(args[0].equalsIgnoreCase(exArg.name)) {
                // Permission check
                if(!sender.hasPermission(exArg.info.getPermission())) {
                    // This is checked in addition to the command permission; both must pass.
                    sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cNo Permission!"));
                    return;
                }
                // Remove the arguments initializer from the args and generate a new String[] array holding the arguments following the executive argument
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // before remove(0).
                ArrayList<String> argsArrayList = new ArrayList<>(Arrays.asList(args));
                argsArrayList.remove(0);
                // Example: "/cmd give Steve 5" arrives as [give, Steve, 5] and reaches the
                // runnable as [Steve, 5]. Only required arguments are counted, so optional ones
                // may be left out and extra words are passed through unchanged.
                args = argsArrayList.toArray(new String[argsArrayList.size()]);
                // Check if the user entered all required arguments.
                // This ignores the optional arguments and checks only the required
                if(args.length >= exArg.info.getRequiredCount()) {
                    // If yes, call the runnable and run the code implemented for the executive argument
                    exArg.runnable.run(sender, args);
                } else {
                    // If not, output a missing argument error and return
                    sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cMissing Arguments! Run §e/" + this.commandName));
                }
                // A matched executive argument always ends handling, whether it ran or not, so the
                // plain path never sees its name as the first word.
                return;
            }
        }
        // Check if the command has plain arguments
        if(plainArgumentInfo != null && args.length >= plainArgumentInfo.length) {
            // If yes, execute the plain commands implemented code with every word typed after the
            // command's name, so "/cmd Steve 5" reaches the plain runnable as [Steve, 5]. The
            // length check above counts every declared plain argument, required or optional.
            this.plainRunnable.run(sender, args);
            return;
        }
        // If no, output the commands help
        this.guide.generateHelp(sender);
    }

    /**
     * Class storing all information of a command executive argument
     */
    private class ExecutiveArgument {

        /**
         * The arguments name
         */
        private String name;
        /**
         * The {@link CommandRunnable} storing the code to be executed
         */
        private CommandRunnable runnable;
        /**
         * The {@link CommandGuide.ExecutiveArgumentInfo} holding all information about this argument
         */
        private CommandGuide.ExecutiveArgumentInfo info;

        private ExecutiveArgument(String name, CommandRunnable runnable, CommandGuide.ExecutiveArgumentInfo info) {
            this.name = name;
            this.runnable = runnable;
            this.info = info;
        }
    }

    /**
     * Implement this class for all commands and executive arguments
     */
    public abstract static class CommandRunnable {
        /**
         * Execute the code you need to do when a sender uses this specific part of the command
         * @param sender The sender who is executing the command
         * @param args The arguments the sender passed to the command
         */
        public abstract void run(CommandSender sender, String[] args);
    }
}
