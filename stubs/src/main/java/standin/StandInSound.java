// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.Sound;

/** A named sound constant. */
public final class StandInSound implements Sound {
    private final String name;

    public StandInSound(String name) { this.name = name; }

    @Override public String name() { return name; }
}
