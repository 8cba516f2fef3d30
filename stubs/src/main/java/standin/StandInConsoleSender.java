// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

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

    @Override public String getName() { return "CONSOLE"; }
    /**
     * Always true here, while Bukkit denies the console nodes declared default false.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
}
