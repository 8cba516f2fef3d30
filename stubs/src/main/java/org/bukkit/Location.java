// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import java.util.Objects;

public class Location implements Cloneable {
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    /**
     * Coordinates are compared with ==, so 0.0 equals -0.0 and NaN never matches; Bukkit compares
     * their bit patterns.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && x == l.x && y == l.y && z == l.z;
    }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
}
