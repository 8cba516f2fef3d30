// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tick-driven: nothing runs until the server ticks. runTask runs on the next tick; a delay of d runs
 * d ticks later (0 counts as 1); tasks due in one tick run in order of scheduling; tasks scheduled
 * while a tick runs wait for the next one.
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long seq;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    public long getCurrentTick() { return currentTick; }

    final class Task implements BukkitTask {
        final int id = nextId++;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long nextRun;
        long order;
        boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
            this.order = seq++;
        }
    }

    private Task add(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        if (period == 0) period = 1;
        Task t = new Task(plugin, task, delay, period < 0 ? -1 : period);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, period); }

    void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
    }

    /** Advances one tick and runs what is due. */
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) if (!t.cancelled && t.nextRun <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingLong(t -> t.order));
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.runnable.run();
            } catch (Throwable ex) {
                server.reportError("Task #" + t.id + " for " + t.owner.getName() + " generated an exception", ex);
            }
            if (t.period > 0 && !t.cancelled) {
                t.nextRun = currentTick + t.period;
                t.order = seq++;
            } else {
                t.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
