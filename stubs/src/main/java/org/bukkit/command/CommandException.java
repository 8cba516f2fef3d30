// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg) { super(msg); }
    public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
