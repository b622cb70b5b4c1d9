/*
 * Builds the help output for one command from description data, as clickable chat lines for
 * players and as an HTML table file. The command's own value arguments and its executive arguments
 * are collected in two lists through the add methods, and both outputs read those lists when they
 * are called, so anything added later appears only in later output. ExecutiveArgumentInfo and
 * ValueArgumentInfo form a tree, because each value argument can hold further "additional" value
 * arguments. buildArgs, appendArgsJson and getRequiredCount walk that tree recursively, writing
 * required arguments as <name> and optional ones as [name].
 */
package de.f012.bungee.pluginlib.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * This class is generating the JSON string of the command info for the clickable help and / or the HTML file
 */
public class CommandGuide {

    /**
     * The commands name
     */
    private String commandName;
    /**
     * The commands permission
     */
    private String commandPermission;
    /**
     * The commands description
     */
    private String commandDescription;

    /**
     * The executive argument info instances
     * @see {@link ExecutiveArgumentInfo}
     */
    private ArrayList<ExecutiveArgumentInfo> execArgs = new ArrayList<>();
    /**
     * The plain commands arguments
     * This includes the commands arguments or the arguments of an executive argument
     */
    private ArrayList<ValueArgumentInfo> valArgs = new ArrayList<>();

    /**
     * The constructors delegate downwards, so a guide built from a name only gets "No Description"
     * and the display text "No Permission needed" as its permission.
     */
    public CommandGuide(String name) {
        this(name, "No Description");
    }
    public CommandGuide(String name, String description) {
        this(name, description, "No Permission needed");
    }
    /**
     * The permission is kept only for display. If it is null, the hover text leaves out its
     * permission section, and the HTML cell shows "null".
     */
    public CommandGuide(String name, String description, String permission) {
        this.commandName = name;
        this.commandDescription = description;
        this.commandPermission = permission;
    }

    /**
     * Add a new {@link ExecutiveArgumentInfo} to the CommandGuide
     * @param arg the {@link ExecutiveArgumentInfo} instance to add
     * @return Returns this CommandGuide for proper chaining
     */
    public CommandGuide addExecArgumentInfo(ExecutiveArgumentInfo arg) {
        // No duplicate check is made. Insertion order is the order in which the rows appear in
        // chat and in the HTML table.
        this.execArgs.add(arg);
        return this;
    }

    /**
     * Add a new {@link ValueArgumentInfo} to the CommandGuide
     * @param arg the arguments {@link ValueArgumentInfo} instance to add
     * @return Returns this CommandGuide for proper chaining
     */
    public CommandGuide addValArgumentInfo(ValueArgumentInfo arg) {
        this.valArgs.add(arg);
        return this;
    }

    /**
     * Generate a help page for a {@link CommandSender}
     * This help is clickable and has all hover texts supported
     * This only works with players, other senders get nothing
     * @param sender the {@link CommandSender} which should get the help page
     */
    public void generateHelp(CommandSender sender) {
        // The click suggestions below use this uncoloured text, while the shown text carries the
        // "§e" colour code.
        String command = "/" + this.commandName;
        // Only players get the help page
        if(sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // Header
            player.sendMessage(TextComponent.fromLegacyText("§b§l==================== §e§lHelp §b§l===================="));
            player.sendMessage(TextComponent.fromLegacyText("§a-> §eClick §b onto a command to paste it into your chatbar."));
            player.sendMessage(TextComponent.fromLegacyText("§a-> §eHover §b over a command or an argument to get more information about it."));
            // Commands
            player.sendMessage(TextComponent.fromLegacyText("§aCommands:"));
            // Plain Args
            if(valArgs.size() > 0) {
                // The plain form gets one line only when at least one value argument was added.
                // Its shown text is just the command name, but clicking it suggests the full
                // skeleton: with value arguments [name required, world optional], the suggestion
                // is "/home <name> [world]".
                ComponentBuilder cb = new ComponentBuilder("§e/" + this.commandName);
                // cb.event attaches the hover to the component currently being built, which here
                // is the whole "/name" text.
                cb.event(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        generateHoverText(this.commandDescription, "No Example", this.commandPermission))
                );
                cb.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command + this.buildArgs()));
                player.sendMessage(cb.create());
            }
            // Exec Args
            if(execArgs.size() > 0) {
                for (ExecutiveArgumentInfo arg : execArgs) {
                    // Each executive argument gets its own line. The command-name part hovers with
                    // the command's description, and the argument name hovers with the argument's
                    // own description.
                    ComponentBuilder cb = new ComponentBuilder("§e/" + this.commandName);
                    cb.event(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT,
                            generateHoverText(this.commandDescription, "No Example", this.commandPermission))
                    );
                    cb.append(" §e" + arg.name);
                    cb.event(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT,
                            generateHoverText(arg.description, arg.example, arg.permission))
                    );
                    // Each value argument is appended as its own component with its own hover
                    // text, nested arguments included.
                    cb = arg.appendArgsJson(cb);
                    // This is null when the executive argument has no value arguments, which is
                    // why the click text below tests for null.
                    String args = arg.buildArgs();
                    BaseComponent[] bc = cb.create();
                    // The click event is set on every component after create(), so clicking
                    // anywhere on the line suggests the same text, while the hovers stay different
                    // per part.
                    for(BaseComponent comp : bc)
                        comp.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command + " " + arg.name + (args == null ? "" : args)));
                    player.sendMessage(bc);
                }
            }
        }
    }

    /**
     * Build the HTML file holding all information about this CommandGuide instance
     * @param file The HTML file
     */
    public void buildHTMLHelp(File file) {
        // createNewFile does not create missing parent folders. If the data folder does not exist,
        // it throws, and the method returns after printing the stack trace.
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Opening the stream this way empties any existing content before the new page is
        // written. The writer is closed on errors too.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "utf-8"))) {
            writer.write("<html>");
            writer.write("<head>");
            // Title and Twitter Bootstrap Link
            writer.write("<title>" + this.commandName + " Command Help</title>");
            writer.write("<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.4/css/bootstrap.min.css\">");
            writer.write("</head>");
            writer.write("<body>");
            // Bootstrap Table
            writer.write("<div class=\"container\">");
            writer.write("<table class=\"table table-striped\">");
            // Table Header
            writer.write("<thead>");
            writer.write("<tr>");
            writer.write("<th>Command</th>");
            writer.write("<th>Permission</th>");
            writer.write("<th>Description</th>");
            writer.write("<th>Example</th>");
            writer.write("</tr>");
            writer.write("</thead>");
            // Table Body
            writer.write("<tbody>");
            // Base Command
            writer.write("<tr>");
            writer.write("<td>/" + this.commandName + "</td>");
            writer.write("<td>" + this.commandPermission + "</td>");
            writer.write("<td>" + this.commandDescription + "</td>");
            // The base row is always written, even when there are no value or executive arguments.
            writer.write("<td>No Example</td>");
            writer.write("</tr>");
            // Plain Command if there are value args
            if(valArgs.size() > 0) {
                writer.write("<tr>");
                // buildArgs is not null here, because valArgs is not empty. Its <required> tags are
                // escaped, so that a browser shows them instead of taking them for elements.
                writer.write("<td>/" + this.commandName + this.buildArgs().replace("<", "&lt;").replace(">", "&gt;") + "</td>");
                writer.write("<td>" + this.commandPermission + "</td>");
                writer.write("<td>" + this.commandDescription + "</td>");
                writer.write("<td>No Example</td>");
                writer.write("</tr>");
            }
            // Executive Arguments
            for(ExecutiveArgumentInfo arg : execArgs) {
                String args = arg.buildArgs();
                writer.write("<tr>");
                // An executive argument "set" with a required value "name" gives the cell "/home
                // set &lt;name&gt;".
                writer.write("<td>/" + this.commandName + " " + arg.name + (args == null ? "" : args.replace("<", "&lt;").replace(">", "&gt;")) + "</td>");
                writer.write("<td>" + arg.permission + "</td>");
                writer.write("<td>" + arg.description + "</td>");
                writer.write("<td>" + arg.example + "</td>");
                writer.write("</tr>");
            }
            writer.write("</tbody>");
            // Close remaining tags, write the string into the file and close the writer
            writer.write("</table>");
            writer.write("</div>");
            writer.write("</body>");
            writer.write("</html>");
            // The explicit close is followed by the close done by try-with-resources. A second
            // close on an already closed writer has no effect.
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Build the argument string for the commands execution
     * @return The argument string
     */
    private String buildArgs() {
        // This returns null rather than an empty string when there are no value arguments, so
        // every caller either tests for null or first checks that valArgs is not empty.
        if(this.valArgs.size() == 0) return null;
        StringBuilder sb = new StringBuilder();
        for(ValueArgumentInfo arg : this.valArgs) {
            // Nested arguments go inside their parent's brackets. A required "player" with an
            // optional additional "reason" gives " <player  [reason]>", with two spaces because
            // the nested string starts with its own space.
            String tag = arg.required ? " <%name%>" : " [%name%]";
            String additional = arg.buildArgs();
            if(additional == null) {
                sb.append(tag.replace("%name%", arg.name));
            } else {
                sb.append(tag.replace("%name%", arg.name + " " + additional));
            }
        }
        return sb.toString();
    }

    /**
     * Generate the hover text and return it
     * @param description The description
     * @param example The example
     * @param permission The permission (Optional, null leaves the permission out)
     * @return All parameters added to a string with the following format:
     *
     * Description:
     * {{ description }}
     *
     * Example:
     * {{ Example }}
     *
     * Permission:
     * {{ permission }}
     *
     */
    private static BaseComponent[] generateHoverText(String description, String example, String permission) {
        // The sections are separated by a blank line. A null permission drops the last section,
        // which is how value-argument hovers are built.
        StringBuilder sb = new StringBuilder();
        sb.append("§3Description:");
        sb.append("\n");
        sb.append("§b" + description);
        sb.append("\n\n");
        sb.append("§3Example:");
        sb.append("\n");
        sb.append("§b" + example);
        if(permission != null) {
            sb.append("\n\n");
            sb.append("§3Permission:");
            sb.append("\n");
            sb.append("§b" + permission);
        }
        // fromLegacyText turns the "§" colour codes into styled components.
        return TextComponent.fromLegacyText(sb.toString());
    }

    /**
     * Describes one executive argument: the first word after the command, its permission, and the
     * value arguments that follow it.
     */
    public static class ExecutiveArgumentInfo {

        private String name, description, example, permission;
        private ValueArgumentInfo[] valArgs;

        /**
         * Only description and example get defaults here. The permission is taken as given.
         */
        public ExecutiveArgumentInfo(String name, String permission, ValueArgumentInfo... valArgs) {
            this(name, "No Description", "No Example", permission, valArgs);
        }

        public ExecutiveArgumentInfo(String name, String description, String example, String permission, ValueArgumentInfo... valArgs) {
            this.name = name;
            this.description = description;
            // A null example becomes "No Example", but a null description is kept as null.
            this.example = example == null ? "No Example" : example;
            // Command.handle passes this through getPermission to sender.hasPermission when the
            // argument is used.
            this.permission = permission;
            // Calling this without any value arguments yields an empty array. An explicit null
            // would make appendArgsJson, buildArgs and getRequiredCount fail when they read its
            // length.
            this.valArgs = valArgs;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getExample() {
            return example;
        }

        public String getPermission() {
            return permission;
        }

        public ValueArgumentInfo[] getValArgs() {
            return valArgs;
        }

        /**
         * Each value argument becomes a coloured tag with its own hover. A leaf "player" is one
         * component, " §e<player§e>". A parent is split into an opening part, its nested tags and
         * a closing part, and the closing part gets the same hover again because append starts a
         * new component.
         */
        public ComponentBuilder appendArgsJson(ComponentBuilder cb) {
            if(this.valArgs.length == 0) return cb;
            for(ValueArgumentInfo arg : this.valArgs) {
                String tagOpen = arg.required ? " §e<%name%" : " §e[%name%";
                String tagClose = arg.required ? "§e>" : "§e]";
                HoverEvent hover = new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        generateHoverText(arg.description, arg.example, null)
                );
                if(arg.additional.length > 0) {
                    cb.append(tagOpen.replace("%name%", arg.name + " "));
                    cb.event(hover);
                    cb = arg.appendArgsJson(cb);
                    cb.append(tagClose);
                    cb.event(hover);
                } else {
                    cb.append(tagOpen.replace("%name%", arg.name + tagClose));
                    cb.event(hover);
                }
            }
            return cb;
        }

        /**
         * This works like the guide's buildArgs but over this argument's value arguments,
         * returning null when there are none.
         */
        public String buildArgs() {
            if(this.valArgs.length == 0) return null;
            StringBuilder sb = new StringBuilder();
            for(ValueArgumentInfo arg : this.valArgs) {
                String tag = arg.required ? " <%name%>" : " [%name%]";
                String additional = arg.buildArgs();
                if(additional == null) {
                    sb.append(tag.replace("%name%", arg.name));
                } else {
                    sb.append(tag.replace("%name%", arg.name + " " + additional));
                }
            }
            return sb.toString();
        }

        /**
         * This counts the required arguments, plus the required arguments nested under a required
         * one. For [player required (reason required), world optional (x required)], the result is
         * 2, because x sits under an optional parent. Command.handle compares the remaining words
         * against this count.
         */
        public int getRequiredCount() {
            int out = 0;
            for(ValueArgumentInfo arg : this.valArgs) {
                if (arg.isRequired()) {
                    out++;
                    out += arg.getRequiredCount();
                }
            }
            return out;
        }

        /**
         * The hash uses only the name, which keeps it consistent with equals. Two infos with the
         * same name are equal whatever their other fields hold.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (this.getClass() != obj.getClass()) return false;
            ExecutiveArgumentInfo other = (ExecutiveArgumentInfo) obj;
            if (this.name == null) {
                if (other.name != null) return false;
            } else if (!this.name.equals(other.name)) return false;
            return true;
        }
    }

    /**
     * One value argument, which can hold further "additional" arguments that are shown inside its
     * brackets.
     */
    public static class ValueArgumentInfo {

        private String name;
        private boolean required;
        private String description;
        private String example;
        private ValueArgumentInfo[] additional;

        public ValueArgumentInfo(String name, boolean required, ValueArgumentInfo... additional) {
            this(name, "No Description", required, additional);
        }
        public ValueArgumentInfo(String name, String description, boolean required, ValueArgumentInfo... additional) {
            this(name, description, "No Example", required, additional);
        }
        /**
         * Only the shorter constructors default the example. A null passed here is kept and
         * appears as "null" in the hover text.
         */
        public ValueArgumentInfo(String name, String description, String example, boolean required, ValueArgumentInfo... additional) {
            this.name = name;
            this.description = description;
            this.example = example;
            this.required = required;
            // If no additional arguments are passed, this is an empty array, which all the
            // recursive methods rely on. An explicit null would make them fail on length.
            this.additional = additional;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getExample() {
            return example;
        }

        public boolean isRequired() {
            return required;
        }

        public ValueArgumentInfo[] getAdditional() {
            return additional;
        }

        /**
         * Recurses into each nested argument, so the tag nesting in chat follows the depth of the
         * additional tree.
         */
        public ComponentBuilder appendArgsJson(ComponentBuilder cb) {
            if (this.additional.length == 0) return cb;
            for (ValueArgumentInfo arg : this.additional) {
                String tagOpen = arg.required ? " §e<%name%" : " §e[%name%";
                String tagClose = arg.required ? "§e>" : "§e]";
                HoverEvent hover = new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        generateHoverText(arg.description, arg.example, null)
                );
                if (arg.additional.length > 0) {
                    cb.append(tagOpen.replace("%name%", arg.name + " "));
                    cb.event(hover);
                    cb = arg.appendArgsJson(cb);
                    cb.append(tagClose);
                    cb.event(hover);
                } else {
                    cb.append(tagOpen.replace("%name%", arg.name + tagClose));
                    cb.event(hover);
                }
            }
            return cb;
        }

        public String buildArgs() {
            if (this.additional.length == 0) return null;
            StringBuilder sb = new StringBuilder();
            for (ValueArgumentInfo arg : this.additional) {
                String tag = arg.required ? " <%name%>" : " [%name%]";
                String additional = arg.buildArgs();
                if (additional == null) {
                    sb.append(tag.replace("%name%", arg.name));
                } else {
                    sb.append(tag.replace("%name%", arg.name + " " + additional));
                }
            }
            return sb.toString();
        }

        /**
         * Nested required arguments count only when their parent is required, so optional branches
         * add nothing.
         */
        public int getRequiredCount() {
            int out = 0;
            for (ValueArgumentInfo arg : this.additional) {
                if (arg.isRequired()) {
                    out++;
                    out += arg.getRequiredCount();
                }
            }
            return out;
        }

        /**
         * Equality and hash depend on the name alone, as in ExecutiveArgumentInfo.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (this.getClass() != obj.getClass()) return false;
            ValueArgumentInfo other = (ValueArgumentInfo) obj;
            if (this.name == null) {
                if (other.name != null) return false;
            } else if (!this.name.equals(other.name)) return false;
            return true;
        }
    }
}
