/*
 * Holds the text of every player-facing message, one public field per message, and is handed out
 * through ConfigManager.getMessagesConfig(). A sender passes a field to
 * SpigotUtils.formatConfigurableMessage with a map of placeholder values. Each key there is
 * replaced as literal text before the '&' codes are read, so colour codes inside a supplied value
 * also take effect. A %name% that the caller does not supply stays in the message as written.
 * Several templates put '&a' or '&e' right after a placeholder to restore their own colour once
 * the inserted text has changed it.
 */
package me.andy.crateBundlesSpigot.config;

/**
 * Every player-facing message, one public field per key of messages.yml. The initializers are the
 * defaults; '&' colour codes and '&#RRGGBB' are allowed, and each %placeholder% is filled in by the
 * caller that sends the message.
 */
public class MessagesConfig {
    // Opening
    public String errorCouldNotDetermineRewardForCrate = "&cThis bundle has no valid rewards to give.";
    public String errorAlreadyOpeningCrate = "&cYou are already opening a bundle!";
    public String errorInvalidRewardDuringOpening = "&cThat reward is not configured correctly.";
    public String itemNotFoundError = "&cThe reward item could not be found.";
    public String itemNbtParseError = "&cThe reward item's data could not be read; a plain item was given.";
    public String inventoryFullSomeItemsDropped = "&eYour inventory is full, some items were dropped at your feet.";
    public String errorCommandRewardIncorrectlyConfigured = "&cThis command reward has no command set.";
    /**
     * Takes %count% and %item_reward%; a count of 3 and a reward named Diamond read "You received
     * 3x Diamond!". RewardConfig.count defaults to 1.
     */
    public String rewardReceivedItem = "&aYou received &f%count%x %item_reward%&a!";
    /**
     * Takes only %item_reward% and has no count.
     */
    public String rewardReceivedCommand = "&aYou received &f%item_reward%&a!";
    /**
     * Takes %kit_name%.
     */
    public String rewardReceivedKit = "&aYou received the kit &f%kit_name%&a!";

    // Kit redeem chests
    public String errorKitChestOriginalConfigNotFound = "&cThis kit no longer exists; the chest was removed.";
    /**
     * Like the message above it, this text tells the player the chest was removed.
     */
    public String errorKitChestInvalidOrEmpty = "&cThis kit is empty or invalid; the chest was removed.";
    public String inventoryStillTooFullForKitRedemption = "&cYour inventory is still too full to redeem this kit.";
    public String redeemingKitContents = "&aRedeeming kit contents...";
    /**
     * The chest named here is the stack that BundleListener sends to redeemKitChest on a right
     * click.
     */
    public String inventoryFullKitRedeemChestGiven = "&eYour inventory is full, so you got a Kit Redeem Chest. Right click it when you have room.";

    // Bundle config GUI
    public String guiBundleConfigErrorNoPermissionRewards = "&cYou don't have permission to configure rewards.";
    /**
     * Takes %status%.
     */
    public String guiBundleConfigPermissionToggleSet = "&aPermission requirement: &e%status%";
    /**
     * BundleListener consults the node only when requiresPermissionToOpen is set, which is what
     * this note tells the editor.
     */
    public String guiBundleConfigPermissionNodeEditRequiresPermissionEnabled = "&eNote: the permission requirement is disabled, so the node is not used until you enable it.";
    /**
     * Takes %layout_desc%.
     */
    public String guiBundleConfigOpeningGuiRowsSet = "&aOpening GUI layout set to &e%layout_desc%";
    /**
     * Takes %variant_num%.
     */
    public String guiBundleConfigItemCycleVariantSet = "&aItem animation variant set to &e%variant_num%";
    /**
     * Takes %animation_name%.
     */
    public String guiBundleConfigAnimationSet = "&aPane animation style set to &e%animation_name%";
    /**
     * Takes %bundle_name%.
     */
    public String guiBundleConfigSaved = "&aRewards of bundle &e%bundle_name% &asaved.";
    /**
     * Clearing makes BundleListener fall back to cratebundles.open.<bundle key>.
     */
    public String guiBundleConfigPermissionNodeCleared = "&aPermission node cleared; the default node is used.";
    /**
     * Takes %node%.
     */
    public String guiBundleConfigPermissionNodeSet = "&aPermission node set to &e%node%";

    // Reward property editor and kit editor
    public String guiItemPropertyEditorCmdSourceSet = "&aCommand source set to &e%source%";
    /**
     * Takes %count%.
     */
    public String guiItemPropertyEditorCountSet = "&aCount set to &e%count%";
    public String guiItemPropertyEditorCountNotApplicable = "&cCount does not apply to this reward type.";
    public String guiItemPropertyEditorRarityNotApplicableSubReward = "&cRarity does not apply to a reward inside a kit.";
    /**
     * Takes %rarity_name%.
     */
    public String guiItemPropertyEditorRaritySet = "&aRarity set to &e%rarity_name%";
    /**
     * Takes %kit_name%.
     */
    public String guiItemPropertyEditorConvertedToKit = "&aReward converted to kit &e%kit_name%";
    public String guiItemPropertyEditorConvertNotAvailable = "&cThis reward cannot be converted to a kit.";
    /**
     * Takes %kit_name% and %bundle_key%.
     */
    public String guiKitEditorSaved = "&aKit &e%kit_name% &ain bundle &e%bundle_key% &asaved.";

    // Chat editors
    public String editorAlreadyInSession = "&cYou are already editing something in chat. Finish it or type 'cancel'.";
    public String editorCmdPreviewNameTitle = "&6--- Edit Item Preview Name ---";
    public String editorCmdPreviewNamePrompt1 = "&7Type the name shown for this command reward in chat.";
    public String editorCmdPreviewNamePrompt2 = "&7Colour codes (& and a letter or digit) are allowed.";
    /**
     * Takes %current_value%; the NotSet variant on the next line carries no placeholder.
     */
    public String editorCmdPreviewNameCurrent = "&7Current: &f%current_value%";
    public String editorCmdPreviewNameCurrentNotSet = "&7Current: &8Not set";
    /**
     * 'cancel' and 'clear' are words the player types as a whole chat message.
     */
    public String editorCmdPreviewNameInstructions = "&eType 'cancel' to keep it or 'clear' to remove it.";
    public String editorCmdPreviewNameCancelled = "&ePreview name edit cancelled.";
    public String editorCmdPreviewNameCleared = "&aPreview name cleared.";
    /**
     * Takes %new_value%; colour codes in the typed value are applied, because substitution happens
     * before the codes are read.
     */
    public String editorCmdPreviewNameSet = "&aPreview name set to &f%new_value%";
    public String editorCmdStringTitle = "&6--- Edit Command String ---";
    public String editorCmdStringPrompt1 = "&7Type the command to run in chat, without the leading '/'.";
    /**
     * This %player% belongs to the help text. It reaches the player as written unless the sender
     * supplies a %player% value.
     */
    public String editorCmdStringPrompt2 = "&7Use %player% for the player's name.";
    /**
     * Takes %current_value%.
     */
    public String editorCmdStringCurrent = "&7Current: &f%current_value%";
    public String editorCmdStringInstructions = "&eType 'cancel' to keep the current command.";
    public String editorCmdStringCancelled = "&eCommand edit cancelled.";
    public String editorCmdStringCleared = "&aCommand cleared.";
    /**
     * Takes %new_value%.
     */
    public String editorCmdStringSet = "&aCommand set to &f%new_value%";
    public String editorCmdDescTitle = "&6--- Edit Preview Lore ---";
    public String editorCmdDescPrompt1 = "&7Type the lore shown on this reward's preview in chat.";
    public String editorCmdDescPrompt2 = "&7Colour codes (& and a letter or digit) are allowed.";
    public String editorCmdDescPrompt3 = "&7It is shown in the preview GUI.";
    /**
     * Takes %current_value%.
     */
    public String editorCmdDescCurrent = "&7Current: &f%current_value%";
    public String editorCmdDescCurrentNotSet = "&7Current: &8Not set";
    public String editorCmdDescInstructions = "&eType 'cancel' to keep it or 'clear' to remove it.";
    public String editorCmdDescCancelled = "&ePreview lore edit cancelled.";
    public String editorCmdDescCleared = "&aPreview lore cleared.";
    /**
     * Takes %new_value%.
     */
    public String editorCmdDescSet = "&aPreview lore set to &f%new_value%";
    public String editorPermissionNodeTitle = "&6--- Edit Permission Node ---";
    public String editorPermissionNodePrompt = "&7Type the permission node needed to open this bundle in chat.";
    /**
     * Takes %current_node%.
     */
    public String editorPermissionNodeCurrent = "&7Current node: &b%current_node%";
    /**
     * Takes %bundle_key%; the default node it shows matches the fallback that BundleListener
     * builds.
     */
    public String editorPermissionNodeCurrentDefault = "&7Current node: &7Default (cratebundles.open.%bundle_key%)";
    public String editorPermissionNodeInstructions = "&eType 'cancel' to keep it or 'clear' to use the default node.";
    public String editorPermissionNodeCancelled = "&ePermission node edit cancelled.";
    public String editorKitPropertyTitle = "&6--- Edit Kit ---";
    /**
     * Takes %kit_name%.
     */
    public String editorKitPropertyEditingKit = "&7Editing kit: &f%kit_name%";
    public String editorKitPropertyInstructions = "&eType 'cancel' to stop editing.";
    /**
     * Takes %current_value%.
     */
    public String editorKitPropertyDisplayNamePrompt = "&7Type the kit's name in chat. Current: &f%current_value%";
    public String editorKitPropertyDisplayNameErrorEmpty = "&cThe kit name cannot be empty.";
    /**
     * Takes %new_value%.
     */
    public String editorKitPropertyDisplayNameSet = "&aKit name set to &f%new_value%";
    /**
     * Takes %kit_name% and %current_value%; 'skip' leaves the weight as it is. RewardConfig.weight
     * defaults to 10.
     */
    public String editorKitPropertyWeightPrompt = "&7Type the weight of %kit_name% &7(a whole number above 0), or 'skip'. Current: &f%current_value%";
    /**
     * Takes %new_value%.
     */
    public String editorKitPropertyWeightSet = "&aKit weight set to &f%new_value%";
    public String editorKitPropertyWeightErrorPositive = "&cThe weight must be above 0.";
    public String editorKitPropertyWeightErrorFormat = "&cThe weight must be a whole number.";
    /**
     * Takes %property_name%.
     */
    public String editorKitPropertySkipped = "&eSkipped %property_name%.";
    /**
     * Takes %kit_name%.
     */
    public String editorKitPropertyFinished = "&aFinished editing %kit_name%&a.";
    public String editorKitPropertyCancelled = "&eKit edit cancelled.";
    public String editorKitPropertyErrorGeneric = "&cSomething went wrong while editing the kit.";

    // Commands
    public String commandGenericErrorPlayerOnly = "&cOnly a player can use this command.";
    /**
     * Also sent by BundleListener when a held bundle's stored type has no config.
     */
    public String commandGiveErrorBundleNotFound = "&cBundle type '%bundle_type%' not found.";
    /**
     * Takes %amount%, %bundle_display_name% and %player_name%. With the display name "&5&lRare
     * Bundle" and amount 3 the plain text is "Gave 3x Rare Bundle to Steve."; the '&a' before "to"
     * ends the purple bold.
     */
    public String commandGiveSuccess = "&aGave %amount%x %bundle_display_name% &ato %player_name%.";
    public String commandReloadSuccess = "&aCrateBundles configuration reloaded.";
    public String commandReloadFailure = "&cCrateBundles configuration could not be reloaded; see the console.";
    /**
     * With at least one bundle, the header below is sent instead, followed by one line per bundle.
     */
    public String commandListNoneFound = "&eNo bundle types are configured.";
    public String commandListHeader = "&6Bundle types:";
    /**
     * Takes %bundle_name%.
     */
    public String commandCreateErrorExists = "&cA bundle named '%bundle_name%' already exists.";
    /**
     * %bundle_name% holds the stored key, which is lower case: "MyBundle" reads "Bundle 'mybundle'
     * created."
     */
    public String commandCreateSuccess = "&aBundle '%bundle_name%' created.";
    /**
     * Takes %bundle_name%.
     */
    public String commandModifyErrorNotFound = "&cBundle '%bundle_name%' not found.";
    /**
     * Takes %item_name%; the name "&aHeal Me" reads "Heal Me".
     */
    public String commandCommandItemGiven = "&aYou got the command item %item_name%&a. Place it in a bundle config GUI.";
    /**
     * %status% is ENABLED or DISABLED in the tests.
     */
    public String commandAdminLoreToggle = "&aAdmin preview lore: %status%";
    public String commandRenameErrorSameKey = "&cThe new key is the same as the old one.";
    /**
     * Takes %old_key%.
     */
    public String commandRenameErrorOldNotFound = "&cBundle '%old_key%' not found.";
    /**
     * Takes %new_key%.
     */
    public String commandRenameErrorNewExists = "&cA bundle named '%new_key%' already exists.";
    /**
     * %new_key% is lower case: renaming to "Shiny" reads "renamed to 'shiny'".
     */
    public String commandRenameSuccess = "&aBundle '%old_key%' renamed to '%new_key%'.";
    /**
     * Takes %old_key%.
     */
    public String commandRenameErrorGeneric = "&cBundle '%old_key%' could not be renamed.";
    /**
     * Takes %bundle_key%.
     */
    public String commandNameErrorBundleNotFound = "&cBundle '%bundle_key%' not found.";
    /**
     * Takes %bundle_key% and %display_name%. "&cShiny Thing" shows as red text reading "Shiny
     * Thing".
     */
    public String commandNameSetSuccess = "&aDisplay name of '%bundle_key%' set to %display_name%";
    /**
     * Takes %bundle_key% and %lore_text%.
     */
    public String commandLoreAddSuccess = "&aLore line added to '%bundle_key%': %lore_text%";
    /**
     * Sent for 0 and for 2000000000 alike, as the tests check.
     */
    public String commandLoreErrorLineNum = "&cLine numbers run from 1 to 256.";
    /**
     * Takes %line_num%, %bundle_key% and %lore_text%.
     */
    public String commandLoreSetSuccess = "&aLore line %line_num% of '%bundle_key%' set to %lore_text%";
    /**
     * Takes %bundle_key%.
     */
    public String commandLoreRemoveErrorNoLore = "&cBundle '%bundle_key%' has no lore.";
    public String commandLoreRemoveErrorInvalidLine = "&cInvalid line number; the lore has %line_count% line(s).";
    /**
     * Takes %line_num% and %removed_lore%.
     */
    public String commandLoreRemoveSuccess = "&aRemoved lore line %line_num%: %removed_lore%";
    /**
     * Takes %bundle_key%.
     */
    public String commandLoreClearAlreadyNone = "&eBundle '%bundle_key%' has no lore to clear.";
    /**
     * Takes %bundle_key%.
     */
    public String commandLoreClearSuccess = "&aLore of '%bundle_key%' cleared.";
    /**
     * The tests show %color_input% in upper case: "rainbow" appears as 'RAINBOW'.
     */
    public String commandColorErrorInvalid = "&c'%color_input%' is not a valid material.";
    /**
     * %material_id% is the resolved material; "light blue bundle" reads LIGHT_BLUE_BUNDLE.
     */
    public String commandColorSetSuccess = "&aItem of '%bundle_key%' set to %material_id%.";
    /**
     * Takes %bundle_key%.
     */
    public String commandGlintEnabledSuccess = "&aGlint enabled for '%bundle_key%'.";
    /**
     * Takes %bundle_key%.
     */
    public String commandGlintDisabledSuccess = "&aGlint disabled for '%bundle_key%'.";
}
