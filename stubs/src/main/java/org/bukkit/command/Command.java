// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.command;

public abstract class Command {
    private String usageMessage;

    protected Command(String name) {
        this.usageMessage = "/" + name;
    }

    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
}
