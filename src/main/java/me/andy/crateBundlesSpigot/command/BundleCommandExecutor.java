/*
 * Handles the /bundle command: onCommand sends the first argument to one handler per subcommand,
 * and onTabComplete suggests values for each argument position. Most handlers follow the same
 * order. They check a permission, validate the argument count, and then read or change the
 * bundle-type map from ConfigManager.getConfig(). They save that map with
 * ConfigManager.saveConfig() and reply through configurable message templates with %placeholder%
 * substitution. Subcommands that need a player open the editing GUI or hand out items through the
 * plugin's SessionManager. Every handler returns true once it has replied, so Bukkit prints the
 * command's usage text only for an unknown subcommand.
 */
package me.andy.crateBundlesSpigot.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.andy.crateBundlesSpigot.CrateBundlesSpigot;
import me.andy.crateBundlesSpigot.SpigotUtils;
import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.MessagesConfig;
import me.andy.crateBundlesSpigot.config.ModConfig;
import me.andy.crateBundlesSpigot.gui.SessionManager;
import net.kyori.adventure.text.Component;
import me.andy.crateBundlesSpigot.util.BundleUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as both executor and tab completer. The completion lists below and the switch in
 * onCommand are kept separately, so a new subcommand must be added to both to be suggested and to
 * run.
 */
public class BundleCommandExecutor implements CommandExecutor, TabCompleter {

    private final CrateBundlesSpigot plugin;

    /**
     * Used only when completing the first argument, filtered by prefix against the lowercased
     * input.
     */
    private static final List<String> SUB_COMMANDS = List.of(
            "help", "give", "reload", "list", "create", "modify", "commanditem",
            "adminlore", "rename", "name", "lore", "color", "glint"
    );

    /**
     * Suggested as the third argument of the lore subcommand. handleLore accepts exactly these
     * four actions.
     */
    private static final List<String> LORE_ACTIONS = List.of("add", "set", "remove", "clear");
    /**
     * Suggested for color's third argument and matched against lowercased input, so entries must
     * stay lowercase. handleSetColor uppercases whatever is typed before resolving it, so bundle
     * becomes BUNDLE.
     */
    private static final List<String> COLOR_NAMES = List.of(
            "bundle", "white_bundle", "orange_bundle", "magenta_bundle", "light_blue_bundle", "yellow_bundle",
            "lime_bundle", "pink_bundle", "gray_bundle", "light_gray_bundle", "cyan_bundle", "purple_bundle",
            "blue_bundle", "brown_bundle", "green_bundle", "red_bundle", "black_bundle"
    );

    public BundleCommandExecutor(CrateBundlesSpigot plugin) {
        this.plugin = plugin;
    }

    /**
     * Yields only top-level bundle keys. It is used by the subcommands that edit a bundle, where
     * kit entries would not be valid.
     */
    private Stream<String> getBundleKeys() {
        ModConfig config = ConfigManager.getConfig();
        return config.bundleTypes.keySet().stream();
    }

    /**
     * Yields each bundle key followed by its kit entries. A kit is a reward whose type equals
     * MULTI in any case and that has a display name. Its entry is the bundle key, a colon, and the
     * display name with color codes stripped and lowercased. Example: bundle vip with a MULTI
     * reward named Starter yields vip, then vip:starter.
     */
    private Stream<String> getBundleAndKitKeys() {
        ModConfig config = ConfigManager.getConfig();
        // A missing config or bundle map yields no suggestions rather than failing during
        // completion.
        if (config == null || config.bundleTypes == null) {
            return Stream.empty();
        }
        return config.bundleTypes.entrySet().stream()
                .flatMap(entry -> {
                    String bundleKey = entry.getKey();
                    BundleTypeConfig bundleConfig = entry.getValue();
                    Stream<String> kits = Stream.empty();
                    // A bundle with no reward list contributes only its own key.
                    if (bundleConfig.rewards != null) {
                        kits = bundleConfig.rewards.stream()
                                .filter(reward -> "MULTI".equalsIgnoreCase(reward.type) && reward.displayName != null)
                                .map(reward -> bundleKey + ":" + SpigotUtils.stripColorCodes(reward.displayName).toLowerCase());
                    }
                    // The bundle key is emitted before its kits, so each bundle is listed ahead of
                    // its own kit entries.
                    return Stream.concat(Stream.of(bundleKey), kits);
                });
    }

    /**
     * Chooses suggestions by argument position and first argument. Real values are filtered by the
     * prefix being typed. Hint texts such as <new_bundle_key> or <text> are added unfiltered
     * because they only describe what to type. An empty list, unlike null, tells Bukkit to offer
     * nothing.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> suggestions = new ArrayList<>();
        String currentArg = args[args.length - 1].toLowerCase(); // Current word being typed, lowercased

        // Only the first position completes to subcommand names.
        if (args.length == 1) {
            return SUB_COMMANDS.stream()
                    .filter(s -> s.startsWith(currentArg))
                    .collect(Collectors.toList());
        }

        // Later positions depend on the subcommand, matched case-insensitively just as onCommand
        // matches it.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "give":
                // The second argument of give lists online players only, since handleGive refuses
                // to deliver to offline ones.
                if (args.length == 2) return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(currentArg))
                        .collect(Collectors.toList());
                // The third argument offers bundles and their kits in key:kit form. A kit name
                // containing spaces is typed across several arguments, which handleGive joins back
                // together.
                if (args.length == 3) {
                    return getBundleAndKitKeys()
                            .filter(key -> key.toLowerCase().startsWith(currentArg))
                            .collect(Collectors.toList());
                }
                // The amount position and anything later get no suggestions.
                break;
            // All bundle-editing subcommands share key completion at position two. The checks
            // below then add hints only for the subcommand and position they match.
            case "modify", "rename", "name", "lore", "color", "glint":
                if (args.length == 2) return getBundleKeys().filter(key -> key.toLowerCase().startsWith(currentArg)).collect(Collectors.toList());
                if ("rename".equals(subCommand) && args.length == 3) suggestions.add("<new_bundle_key>");
                if ("lore".equals(subCommand)) {
                    if (args.length == 3) return LORE_ACTIONS.stream().filter(a -> a.startsWith(currentArg)).collect(Collectors.toList());
                    // From the fourth argument on, set and remove get a line-number hint at
                    // position four. After that, set, and add at any position, get a text hint.
                    // Example: lore vip set 2 then a fifth word suggests <text>, while lore vip
                    // remove 2 then a fifth word suggests nothing.
                    if (args.length >= 4) {
                        String action = args[2].toLowerCase();
                        if (("set".equals(action) || "remove".equals(action)) && args.length == 4) suggestions.add("<line_number>");
                        else if ("set".equals(action) || "add".equals(action)) suggestions.add("<text>");
                    }
                }
                if ("color".equals(subCommand) && args.length == 3) return COLOR_NAMES.stream().filter(name -> name.startsWith(currentArg)).collect(Collectors.toList());
                break;
            case "create":
                // create gets a hint because a new key cannot be completed from existing ones.
                if (args.length == 2) suggestions.add("<new_bundle_key>");
                break;
        }
        // Falls back to the hints collected above, which is empty for positions no case handles.
        return suggestions;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No arguments, or help in any case, shows help. An optional second argument is handed
        // over as page-number text and defaults to 1.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            return handleHelp(sender, args.length > 1 ? args[1] : "1");
        }

        // Lowercased so subcommands match in any case. Handlers still read the original args, so
        // display names and lore keep the casing they were typed with.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "give": return handleGive(sender, args);
            case "reload": return handleReload(sender);
            case "list": return handleList(sender);
            case "create": return handleCreate(sender, args);
            case "modify": return handleModify(sender, args);
            case "commanditem": return handleCommandItem(sender, args);
            case "adminlore": return handleToggleAdminLore(sender);
            case "rename": return handleRename(sender, args);
            case "name": return handleSetName(sender, args);
            case "lore": return handleLore(sender, args);
            case "color": return handleSetColor(sender, args);
            case "glint": return handleToggleGlint(sender, args);
            // Unknown subcommands are named as such and return false, so Bukkit also prints the
            // command's usage text.
            default:
                sendLegacyMessage(sender, SpigotUtils.toComponent("&cUnknown subcommand '" + args[0] + "'. Use /bundle help."));
                return false;
        }
    }

    /**
     * Every reply goes through here. The Adventure component is serialized with the plugin's
     * legacy serializer and sent as a plain string, so colors travel as legacy color codes rather
     * than as a component.
     */
    private void sendLegacyMessage(CommandSender sender, Component component) {
        String legacyString = SpigotUtils.getLegacySerializer().serialize(component);
        sender.sendMessage(legacyString);
    }

    /**
     * Prints the same fixed lines whatever page is asked for; the number only appears in the
     * header. Example: /bundle help 3 prints the usual lines under "Page 3", and /bundle help x
     * prints them under "Page 1".
     */
    private boolean handleHelp(CommandSender sender, String pageNumStr) {
        if (!sender.hasPermission("cratebundles.command.help")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission to view help."));
            return true;
        }
        int pageNum = 1;
        // A non-numeric page leaves pageNum at its default of 1 instead of reporting an error.
        try { pageNum = Integer.parseInt(pageNumStr); } catch (NumberFormatException e) { /* ignore */ }
        sendLegacyMessage(sender, SpigotUtils.toComponent("&6CrateBundles Help Page " + pageNum + ":"));
        sendLegacyMessage(sender, SpigotUtils.toComponent("&a/bundle give <player> <bundle> [amount]"));
        sendLegacyMessage(sender, SpigotUtils.toComponent("&a/bundle modify <name>"));
        sendLegacyMessage(sender, SpigotUtils.toComponent("&a/bundle reload"));
        sendLegacyMessage(sender, SpigotUtils.toComponent("&eFor detailed help, refer to the plugin documentation."));
        return true;
    }

    /**
     * Gives a bundle, or a kit inside one, to an online player. A trailing integer is read as the
     * amount; otherwise the amount is 1.
     */
    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.give")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 3) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle give <player> <bundle_key[:kit_name]> [amount]"));
            return true;
        }
        // Looked up by name so both online and offline names resolve. Whether the player can
        // receive the bundle is decided later by the online check.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cPlayer " + args[1] + " not found."));
            return true;
        }
        // The arguments after the player are joined and split again, so the last token can be
        // tested as the amount while everything before it forms a name that may contain spaces.
        // Example: give Steve vip:starter kit 5 gives the name "vip:starter kit" and amount 5.
        String fullInput = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        String[] inputParts = fullInput.trim().split(" ");
        String bundleOrKitTypeInput = inputParts[0];
        int amount = 1;
        // A single token is always the name, with the amount left at 1.
        if (inputParts.length > 1) {
            try {
                amount = Integer.parseInt(inputParts[inputParts.length - 1]);
                bundleOrKitTypeInput = String.join(" ", Arrays.copyOfRange(inputParts, 0, inputParts.length - 1)).trim();
                // Zero or negative amounts are raised to 1 rather than rejected, so give Steve vip
                // 0 gives one bundle.
                if (amount < 1) amount = 1;
            } catch (NumberFormatException e) {
                // The last token was not a number, so it belongs to the name. Example: give Steve
                // vip:starter kit keeps the whole text "vip:starter kit" with amount 1.
                amount = 1;
                bundleOrKitTypeInput = fullInput;
            }
        }
        // Resolving the key or kit and building the items is left to
        // SessionManager.giveBundleOrKit. Offline targets only get an error, and nothing is queued
        // for later.
        if (target.isOnline()) {
            CrateBundlesSpigot.getInstance().getSessionManager().giveBundleOrKit(sender, target.getPlayer(), bundleOrKitTypeInput, amount);
        } else {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cPlayer is offline. Bundle cannot be given."));
        }
        return true;
    }

    /**
     * Both files are reloaded before the results are checked, so a failure in the main config does
     * not stop the messages file from reloading. Success is reported only when both loads succeed.
     */
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("cratebundles.command.reload")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        boolean mainConfigLoaded = ConfigManager.loadConfig();
        boolean messagesConfigLoaded = ConfigManager.loadMessagesConfig();
        // Fetched after reloading, so the reply uses the freshly loaded templates whenever that
        // load worked.
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        if (mainConfigLoaded && messagesConfigLoaded) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandReloadSuccess));
        } else {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandReloadFailure));
        }
        return true;
    }

    /**
     * Prints the bundles sorted by key, each with its display name or, when none is set, its key.
     * handleModify also calls this, and the permission check still applies on that path.
     */
    private boolean handleList(CommandSender sender) {
        if (!sender.hasPermission("cratebundles.command.list")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        if (config.bundleTypes.isEmpty()) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandListNoneFound));
            return true;
        }
        sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandListHeader));
        config.bundleTypes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    String typeId = entry.getKey();
                    BundleTypeConfig bundleConf = entry.getValue();
                    String displayNameRaw = bundleConf.displayName != null ? bundleConf.displayName : typeId;
                    // Example: key vip with no display name gives "&f- vip &7(ID: &evip&7)
                    // &b[/bundle modify vip]", with the color codes applied by toComponent.
                    String line = "&f- " + displayNameRaw + " &7(ID: &e" + typeId + "&7) &b[/bundle modify " + typeId + "]";
                    sendLegacyMessage(sender, SpigotUtils.toComponent(line));
                });
        return true;
    }

    /**
     * Player only. Adds an empty bundle under the lowercased key, saves, and then opens the config
     * GUI on it.
     */
    private boolean handleCreate(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cratebundles.command.create")) {
                sendLegacyMessage(player, SpigotUtils.toComponent("You don't have permission for this command."));
                return true;
            }
            if (args.length < 2) {
                sendLegacyMessage(player, SpigotUtils.toComponent("&cUsage: /bundle create <bundle_name>"));
                return true;
            }
            String originalBundleName = args[1];
            // Keys are stored lowercase because every other subcommand lowercases its key argument
            // before looking it up. The casing as typed survives only in the display name.
            String bundleKey = originalBundleName.toLowerCase();
            ModConfig currentConfig = ConfigManager.getConfig();
            MessagesConfig msgs = ConfigManager.getMessagesConfig();
            Map<String, String> placeholders = Map.of("%bundle_name%", bundleKey);

            // An existing key is rejected without changes, so create never overwrites a configured
            // bundle.
            if (currentConfig.bundleTypes.containsKey(bundleKey)) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.commandCreateErrorExists, placeholders));
                return true;
            }
            BundleTypeConfig newBundle = new BundleTypeConfig();
            // Example: /bundle create VIP stores key vip with display name "VIP (New)" and an
            // empty reward list.
            newBundle.displayName = originalBundleName + " (New)";
            newBundle.rewards = new ArrayList<>();
            currentConfig.bundleTypes.put(bundleKey, newBundle);
            // Saved before the GUI opens, so the new entry is written out before any editing
            // starts.
            ConfigManager.saveConfig();
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.commandCreateSuccess, placeholders));
            CrateBundlesSpigot.getInstance().getSessionManager().openBundleConfigGui(player, bundleKey, newBundle);
            return true;
        } else {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGenericErrorPlayerOnly));
            return true;
        }
    }

    /**
     * Player only. Opens the config GUI on an existing bundle and passes the same object held in
     * the map, not a copy, so changes to it change the loaded config.
     */
    private boolean handleModify(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cratebundles.command.modify")) {
                sendLegacyMessage(player, SpigotUtils.toComponent("You don't have permission for this command."));
                return true;
            }
            if (args.length < 2) {
                sendLegacyMessage(player, SpigotUtils.toComponent("&cUsage: /bundle modify <bundle_name>"));
                return true;
            }
            String bundleName = args[1];
            String bundleKey = bundleName.toLowerCase();
            ModConfig currentConfig = ConfigManager.getConfig();
            MessagesConfig msgs = ConfigManager.getMessagesConfig();
            Map<String, String> placeholders = Map.of("%bundle_name%", bundleKey);

            if (!currentConfig.bundleTypes.containsKey(bundleKey)) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.commandModifyErrorNotFound, placeholders));
                // After the not-found message, the list is shown to help the player pick a valid
                // key.
                handleList(player);
                return true;
            }
            BundleTypeConfig bundleToModify = currentConfig.bundleTypes.get(bundleKey);
            CrateBundlesSpigot.getInstance().getSessionManager().openBundleConfigGui(player, bundleKey, bundleToModify);
            return true;
        } else {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGenericErrorPlayerOnly));
            return true;
        }
    }

    /**
     * Player only. Builds an item that represents a command from input of the form "display name"
     * /command, adds it to the player's inventory, and drops it at the player's location if it
     * does not fit.
     */
    private boolean handleCommandItem(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cratebundles.command.addcmditem")) {
                sendLegacyMessage(player, SpigotUtils.toComponent("You don't have permission for this command."));
                return true;
            }
            // All arguments after the subcommand are joined so that spaces inside the quoted name
            // and the command survive.
            String fullInput = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim() : "";


            if (fullInput.isEmpty()) {
                sendLegacyMessage(player, SpigotUtils.toComponent("&cUsage: /bundle commanditem \"<display_name>\" /<command>"));
                return true;
            }

            // Find the first slash outside of quotes; it separates the display name from the command
            int firstSlashIndex = -1;
            boolean inQuote = false;
            for (int i = 0; i < fullInput.length(); i++) {
                char c = fullInput.charAt(i);
                // Each double quote flips the quoted state, so a slash inside a quoted name, such
                // as "a/b", stays part of the name.
                if (c == '"') inQuote = !inQuote;
                else if (c == '/' && !inQuote) {
                    firstSlashIndex = i;
                    break;
                }
            }

            String displayNameRaw;
            String commandToRun;

            // Example: "&aHeal Me" /heal @p splits into the name "&aHeal Me" with its quotes and
            // the command heal @p, because the slash itself is dropped.
            if (firstSlashIndex != -1) {
                displayNameRaw = fullInput.substring(0, firstSlashIndex).trim();
                commandToRun = fullInput.substring(firstSlashIndex + 1).trim();
            } else {
                displayNameRaw = fullInput; // Whole input is display name
                commandToRun = ""; // No command string part
            }

            // Quotes are removed only when the name both starts and ends with one. The length
            // check stops a lone quote character from reaching substring(1, 0), which would throw.
            if (displayNameRaw.startsWith("\"") && displayNameRaw.endsWith("\"") && displayNameRaw.length() > 1) {
                displayNameRaw = displayNameRaw.substring(1, displayNameRaw.length() - 1);
            }

            String cleanCommandString = commandToRun.trim();
            // The first slash was already dropped at the split, so this strips a second one:
            // //time set day becomes time set day.
            if (cleanCommandString.startsWith("/")) {
                cleanCommandString = cleanCommandString.substring(1);
            }

            // This is always reached when no unquoted slash was found, because the command part is
            // then empty.
            if (cleanCommandString.isEmpty()) {
                sendLegacyMessage(player, SpigotUtils.toComponent("&cError: Command string cannot be empty. Please provide a command after the display name."));
                return true;
            }

            String cleanDisplayName = displayNameRaw.trim();
            // A name that is empty after quote removal, as with input /heal alone, gets a default
            // name.
            if (cleanDisplayName.isEmpty()) cleanDisplayName = "&6Command Item";

            ItemStack commandRepresentationItem = CrateBundlesSpigot.getInstance().getSessionManager()
                    .createCommandRepresentationItem(cleanDisplayName, cleanCommandString, player.hasPermission("cratebundles.preview.admin"));

            // addItem returns the stacks it could not fit. An empty result means the item went
            // into the inventory; otherwise the item is dropped at the player's location.
            if (player.getInventory().addItem(commandRepresentationItem).isEmpty()) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandCommandItemGiven, Map.of("%item_name%", cleanDisplayName)));
            } else {
                sendLegacyMessage(player, SpigotUtils.toComponent("&cInventory full, item dropped."));
                player.getWorld().dropItemNaturally(player.getLocation(), commandRepresentationItem);
            }
            return true;
        } else {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGenericErrorPlayerOnly));
            return true;
        }
    }

    /**
     * Player only. Flips the setting SessionManager keeps for this player and reports its new
     * state.
     */
    private boolean handleToggleAdminLore(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cratebundles.preview.admin")) {
                sendLegacyMessage(player, SpigotUtils.toComponent("You don't have permission for this command."));
                return true;
            }
            SessionManager sessionManager = CrateBundlesSpigot.getInstance().getSessionManager();
            boolean newState = sessionManager.toggleAdminLorePreview(player);
            MessagesConfig msgs = ConfigManager.getMessagesConfig();
            // The status is built with ChatColor codes and placed into the template through the
            // %status% placeholder.
            String statusText = newState ? (ChatColor.GREEN + "ENABLED") : (ChatColor.YELLOW + "DISABLED");
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.commandAdminLoreToggle, Map.of("%status%", statusText)));
            return true;
        } else {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGenericErrorPlayerOnly));
            return true;
        }
    }

    /**
     * Moves a bundle's config to a new key. It checks for the same key, a missing old key and a
     * taken new key, in that order, so each failure gets its own message and leaves the map
     * unchanged. Example: rename VIP Gold moves vip to gold.
     */
    private boolean handleRename(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.modify")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 3) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle rename <old_key> <new_key>"));
            return true;
        }
        String oldKey = args[1].toLowerCase();
        String newKey = args[2].toLowerCase();
        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        // This map is never added to after creation, so an immutable Map.of is enough here, unlike
        // in the handlers below.
        Map<String, String> placeholders = Map.of("%old_key%", oldKey, "%new_key%", newKey);

        if (oldKey.equals(newKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandRenameErrorSameKey, placeholders));
            return true;
        }
        if (!config.bundleTypes.containsKey(oldKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandRenameErrorOldNotFound, placeholders));
            return true;
        }
        if (config.bundleTypes.containsKey(newKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandRenameErrorNewExists, placeholders));
            return true;
        }
        // Removing and then putting keeps the same config object; only its key changes.
        BundleTypeConfig bundleConfig = config.bundleTypes.remove(oldKey);
        if (bundleConfig != null) {
            config.bundleTypes.put(newKey, bundleConfig);
            ConfigManager.saveConfig();
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandRenameSuccess, placeholders));
            return true;
        } else {
            // Reached only if the old key was mapped to null, since its presence was checked just
            // above.
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandRenameErrorGeneric, placeholders));
            return true;
        }
    }

    /**
     * Everything after the key becomes the display name, with spaces kept and color codes stored
     * as typed. Only the reply shows the formatted version.
     */
    private boolean handleSetName(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.modify")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 3) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle name <key> <display_name>"));
            return true;
        }
        String bundleKey = args[1].toLowerCase();
        String displayName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        // Ensure placeholders map is mutable if we add to it
        Map<String, String> placeholders = new HashMap<>(Map.of("%bundle_key%", bundleKey));


        if (!config.bundleTypes.containsKey(bundleKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandNameErrorBundleNotFound, placeholders));
            return true;
        }
        BundleTypeConfig bundleConfig = config.bundleTypes.get(bundleKey);
        bundleConfig.displayName = displayName;
        ConfigManager.saveConfig();
        // Added after the save, so the placeholder holds the color-formatted name while the stored
        // value stays raw.
        placeholders.put("%display_name%", SpigotUtils.formatColorCodes(displayName));
        sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandNameSetSuccess, placeholders));
        return true;
    }

    /**
     * Edits the lore lines of one bundle. A missing lore list is replaced with an empty one before
     * the action runs. An unknown bundle reuses the message that the name subcommand sends.
     */
    private boolean handleLore(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.modify")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 3) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle lore <key> add|set|remove|clear..."));
            return true;
        }
        String bundleKey = args[1].toLowerCase();
        String action = args[2].toLowerCase();
        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        // Ensure placeholders map is mutable
        Map<String, String> placeholders = new HashMap<>(Map.of("%bundle_key%", bundleKey));

        if (!config.bundleTypes.containsKey(bundleKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandNameErrorBundleNotFound, placeholders));
            return true;
        }

        BundleTypeConfig bundleConfig = config.bundleTypes.get(bundleKey);
        if (bundleConfig.bundleItemLore == null) {
            bundleConfig.bundleItemLore = new ArrayList<>();
        }
        List<String> lore = bundleConfig.bundleItemLore;

        switch (action) {
            case "add":
                if (args.length < 4) { sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle lore <key> add <text>")); return true;}
                // All words after add form one new line, appended at the end.
                String textToAdd = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                lore.add(textToAdd);
                ConfigManager.saveConfig();
                placeholders.put("%lore_text%", SpigotUtils.formatColorCodes(textToAdd));
                sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreAddSuccess, placeholders));
                break;
            case "set":
                // set needs a line number and at least one word of text, so five arguments in all.
                if (args.length < 5) { sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle lore <key> set <line_num> <text>")); return true;}
                try {
                    // Input too large for an int, such as 99999999999, throws
                    // NumberFormatException and gets the invalid-line reply below.
                    int lineNumber = Integer.parseInt(args[3]);
                    // Line numbers are 1-based and an item holds at most 256 lore lines, so other
                    // values are rejected before being converted to an index.
                    if (lineNumber < 1 || lineNumber > 256) { sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreErrorLineNum)); return true;}
                    int index = lineNumber - 1;
                    String textToSet = String.join(" ", Arrays.copyOfRange(args, 4, args.length));
                    // Pad with empty lines so the requested line exists
                    while (lore.size() <= index) lore.add("");
                    // Example: with one existing line, set 3 Hi pads to ["old", ""] and then
                    // appends, giving ["old", "", "Hi"].
                    lore.set(index, textToSet);
                    ConfigManager.saveConfig();
                    placeholders.put("%line_num%", String.valueOf(lineNumber));
                    placeholders.put("%lore_text%", SpigotUtils.formatColorCodes(textToSet));
                    sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreSetSuccess, placeholders));
                } catch (NumberFormatException e) { sendLegacyMessage(sender, SpigotUtils.toComponent("&cInvalid line number."));}
                break;
            case "remove":
                if (args.length < 4) { sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle lore <key> remove <line_num>")); return true;}
                // The empty check runs before parsing, so remove x on a bundle with no lore
                // reports the missing lore rather than a bad number.
                if (lore.isEmpty()) { sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreRemoveErrorNoLore, placeholders)); return true;}
                try {
                    int lineNumber = Integer.parseInt(args[3]);
                    int index = lineNumber - 1;
                    // Example: with two lines, remove 3 gives index 2, which is out of range, and
                    // remove 0 gives index -1. Both report the line count of 2.
                    if (index < 0 || index >= lore.size()) {
                        placeholders.put("%line_count%", String.valueOf(lore.size()));
                        sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreRemoveErrorInvalidLine, placeholders));
                        return true;
                    }
                    // Removing shifts later lines up by one, so the line numbers after the removed
                    // line change.
                    String removedLore = lore.remove(index);
                    ConfigManager.saveConfig();
                    placeholders.put("%line_num%", String.valueOf(lineNumber));
                    placeholders.put("%removed_lore%", SpigotUtils.formatColorCodes(removedLore));
                    sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreRemoveSuccess, placeholders));
                } catch (NumberFormatException e) { sendLegacyMessage(sender, SpigotUtils.toComponent("&cInvalid line number."));}
                break;
            case "clear":
                // Any extra arguments after clear are ignored.
                if (lore.isEmpty()) { sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreClearAlreadyNone, placeholders)); return true;}
                lore.clear();
                ConfigManager.saveConfig();
                sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandLoreClearSuccess, placeholders));
                break;
            // Unknown actions change nothing, though the empty lore list created above stays in
            // memory.
            default: sendLegacyMessage(sender, SpigotUtils.toComponent("&cInvalid lore action. Use add, set, remove, or clear.")); return true;
        }
        return true;
    }

    /**
     * Sets the bundle item's material from a name or id typed after the key. The bundle is checked
     * before the material, so an unknown key is reported first.
     */
    private boolean handleSetColor(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.modify")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 3) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle color <key> <material_id>"));
            return true;
        }

        String bundleKey = args[1].toLowerCase();
        String colorInputRaw = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // Example: light blue bundle becomes LIGHT_BLUE_BUNDLE before being passed to
        // BundleUtils.getMaterialFromId.
        String colorNameOrCode = colorInputRaw.toUpperCase().replace(" ", "_");


        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        // Ensure placeholders map is mutable
        Map<String, String> placeholders = new HashMap<>(Map.of("%bundle_key%", bundleKey));


        if (!config.bundleTypes.containsKey(bundleKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandNameErrorBundleNotFound, placeholders));
            return true;
        }

        Material material = BundleUtils.getMaterialFromId(colorNameOrCode);
        if (material == null) {
            // The error shows the normalized text, uppercased and underscored, not the raw input.
            placeholders.put("%color_input%", colorNameOrCode);
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandColorErrorInvalid, placeholders));
            return true;
        }

        BundleTypeConfig bundleConfig = config.bundleTypes.get(bundleKey);
        // The material's enum name is stored, so the config holds the canonical constant whatever
        // form was typed.
        bundleConfig.bundleItemMaterial = material.name();
        ConfigManager.saveConfig();

        placeholders.put("%material_id%", material.name());
        sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandColorSetSuccess, placeholders));
        return true;
    }

    /**
     * Flips the bundle's glint flag, saves it, and picks the success message from the new value.
     */
    private boolean handleToggleGlint(CommandSender sender, String[] args) {
        if (!sender.hasPermission("cratebundles.command.modify")) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("You don't have permission for this command."));
            return true;
        }
        if (args.length < 2) {
            sendLegacyMessage(sender, SpigotUtils.toComponent("&cUsage: /bundle glint <key>"));
            return true;
        }
        String bundleKey = args[1].toLowerCase();
        ModConfig config = ConfigManager.getConfig();
        MessagesConfig msgs = ConfigManager.getMessagesConfig();
        // Ensure placeholders map is mutable
        Map<String, String> placeholders = new HashMap<>(Map.of("%bundle_key%", bundleKey));

        if (!config.bundleTypes.containsKey(bundleKey)) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(msgs.commandNameErrorBundleNotFound, placeholders));
            return true;
        }
        BundleTypeConfig bundleConfig = config.bundleTypes.get(bundleKey);
        bundleConfig.hasCosmeticGlint = !bundleConfig.hasCosmeticGlint;
        ConfigManager.saveConfig();
        // Read after the flip, so enabling a glint reports the enabled message.
        String feedbackMessage = bundleConfig.hasCosmeticGlint ? msgs.commandGlintEnabledSuccess : msgs.commandGlintDisabledSuccess;
        sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(feedbackMessage, placeholders));
        return true;
    }
}
