package me.andy.crateBundlesSpigot.gui;

/**
 * The properties of a kit, in the order they are edited. FINISHED marks the end of the sequence.
 */
public enum KitProperty {
  DISPLAY_NAME,   // Title Name
  ICON_ITEM_ID,   // Icon ID
  ICON_NBT,       // Raw NBT String
  WEIGHT,         // Kit Weight
  DESCRIPTION,    // Description (list)
  FINISHED        // Used to indicate end of property editing sequence
}
