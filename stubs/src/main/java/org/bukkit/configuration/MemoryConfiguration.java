// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    public MemoryConfiguration() { super(); }

    @Override public ConfigurationSection getParent() { return null; }
}
