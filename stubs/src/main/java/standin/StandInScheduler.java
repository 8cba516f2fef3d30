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
 * while a tick runs wait for the next one. "Asynchronous" tasks run on the main thread too.
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long seq;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    public long getCurrentTick() { return currentTick; }
    /** Tasks still waiting to run (not cancelled). */
    public int getPendingCount() { return (int) tasks.stream().filter(t -> !t.cancelled).count(); }

    final class Task implements BukkitTask {
        final int id = nextId++;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean sync;
        long nextRun;
        long order;
        boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period, boolean sync) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.sync = sync;
            this.nextRun = currentTick + Math.max(1, delay);
            this.order = seq++;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    private Task add(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        if (period == 0) period = 1;
        Task t = new Task(plugin, task, delay, period < 0 ? -1 : period, sync);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1, true); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1, true); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, period, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1, false); }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1, true).id; }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1, true).id; }
    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, period, true).id; }

    @Override
    public void cancelTask(int taskId) {
        for (Task t : tasks) if (t.id == taskId) t.cancelled = true;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
    }

    @Override
    public boolean isQueued(int taskId) {
        for (Task t : tasks) if (t.id == taskId && !t.cancelled) return true;
        return false;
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
