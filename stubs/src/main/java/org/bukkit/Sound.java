// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import standin.StandInSound;

public interface Sound {
    Sound ENTITY_PLAYER_LEVELUP = new StandInSound("ENTITY_PLAYER_LEVELUP");
    Sound ENTITY_VILLAGER_NO = new StandInSound("ENTITY_VILLAGER_NO");
    Sound BLOCK_NOTE_BLOCK_HAT = new StandInSound("BLOCK_NOTE_BLOCK_HAT");
    Sound ENTITY_ENDERMAN_TELEPORT = new StandInSound("ENTITY_ENDERMAN_TELEPORT");

    String name();
}
