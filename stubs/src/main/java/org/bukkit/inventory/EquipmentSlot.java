// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
