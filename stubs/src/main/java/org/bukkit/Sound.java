// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import standin.StandInSound;

public interface Sound extends Keyed {
    Sound ENTITY_PLAYER_LEVELUP = StandInSound.of("ENTITY_PLAYER_LEVELUP", "entity.player.levelup");
    Sound ENTITY_VILLAGER_NO = StandInSound.of("ENTITY_VILLAGER_NO", "entity.villager.no");
    Sound BLOCK_NOTE_BLOCK_HAT = StandInSound.of("BLOCK_NOTE_BLOCK_HAT", "block.note_block.hat");
    Sound ENTITY_ENDERMAN_TELEPORT = StandInSound.of("ENTITY_ENDERMAN_TELEPORT", "entity.enderman.teleport");
    Sound ENTITY_EXPERIENCE_ORB_PICKUP = StandInSound.of("ENTITY_EXPERIENCE_ORB_PICKUP", "entity.experience_orb.pickup");
    Sound UI_BUTTON_CLICK = StandInSound.of("UI_BUTTON_CLICK", "ui.button.click");
    Sound BLOCK_CHEST_OPEN = StandInSound.of("BLOCK_CHEST_OPEN", "block.chest.open");
    Sound BLOCK_CHEST_CLOSE = StandInSound.of("BLOCK_CHEST_CLOSE", "block.chest.close");
    Sound ITEM_BUNDLE_DROP_CONTENTS = StandInSound.of("ITEM_BUNDLE_DROP_CONTENTS", "item.bundle.drop_contents");

    String name();

    static Sound valueOf(String name) { return StandInSound.valueOf(name); }
    static Sound[] values() { return StandInSound.values(); }
}
