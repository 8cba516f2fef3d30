// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Calls the @EventHandler methods (public or declared on the listener's class) whose one parameter
 * type is assignable from the fired event's class, in order of registration (the stand-in has no
 * priorities). Exceptions thrown by handlers are reported and the next handler still runs, as on the server.
 */
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Handler> handlers = new ArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType) {}

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            if (m.getAnnotation(EventHandler.class) == null || m.isBridge() || m.isSynthetic()) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, params[0]));
        }
    }

    /** Removes every handler of the plugin (done when it is disabled). */
    void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.eventType.isAssignableFrom(event.getClass())) matching.add(h);
        // EventHandler priority and ignoreCancelled are ignored, so every match runs in
        // registration order. The server orders handlers by priority and skips ignoreCancelled
        // handlers once the event is cancelled.
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.reportError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.reportError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e);
            }
        }
    }
}
