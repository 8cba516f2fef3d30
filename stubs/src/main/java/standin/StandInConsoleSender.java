// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: has every permission; its messages are recorded by the server. */
public class StandInConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    StandInConsoleSender(StandInServer server) { this.server = server; }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        server.consoleMessage(message, true);
    }

    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    @Override public Server getServer() { return server; }
    @Override public String toString() { return "CONSOLE"; }
}
