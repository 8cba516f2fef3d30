// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) { super(message); }
    public InvalidDescriptionException(Throwable cause, String message) { super(message, cause); }
}
