/*
 * Loads and saves the plugin's two YAML files, the main settings and the messages, into static
 * ModConfig and MessagesConfig objects that the rest of the plugin reads through the getters.
 * initialize must run first: it records the plugin, logger and file paths, copies the bundled
 * files into the data folder without overwriting them, then loads both. Loading takes the
 * top-level YAML values and maps them onto public fields by reflection, recursing into lists, maps
 * and nested config classes; saving walks the same public fields back into plain maps and lists.
 * Both loaders fall back to defaults in memory on a parse error, and write to disk only when a
 * file was absent or they filled in missing data.
 */
package me.andy.crateBundlesSpigot.config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles configuration management for CrateBundles.
 * Uses Bukkit's YamlConfiguration with reflection-driven persistence.
 */
public class ConfigManager {
    /**
     * Resolved against the plugin's data folder in initialize; saveResource also uses it as the
     * path of the resource bundled with the plugin.
     */
    private static final String CONFIG_FILENAME = "cratebundles.yml";
    private static final String MESSAGES_FILENAME = "messages.yml";

    /**
     * All state is static and shared by every method here, so there is one config per loaded
     * class; everything below assumes initialize has already set these fields.
     */
    private static JavaPlugin pluginRef;
    private static File configFile;
    private static ModConfig config;
    private static File messagesFile;
    private static MessagesConfig messagesConfig;
    private static Logger logger;

    /**
     * Initializes the ConfigManager.
     * This should be called once when the plugin is enabled.
     */
    public static void initialize(JavaPlugin plugin) {
        // The logger must be set before the loads below, since every load and save path logs
        // through it.
        pluginRef = plugin;
        logger = plugin.getLogger();

        // The folder must exist before saveResource copies files into it and before yaml.save
        // writes there.
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        configFile = new File(dataFolder, CONFIG_FILENAME);
        messagesFile = new File(dataFolder, MESSAGES_FILENAME);

        // With replace set to false, Bukkit copies the bundled file only when none exists yet, so
        // edits made by server admins are kept. Because this runs before loading, the
        // file-not-found branches in the loaders apply only when the file is still absent at load
        // time.
        plugin.saveResource(CONFIG_FILENAME, false);
        plugin.saveResource(MESSAGES_FILENAME, false);

        // Order matters only in that both paths are set first; the two loads are independent of
        // each other.
        loadConfig();
        loadMessagesConfig();
    }

    /**
     * Gets the current ModConfig instance.
     * If config hasn't been loaded yet, attempts to load it.
     * If loading fails, creates and returns a default config.
     */
    public static ModConfig getConfig() {
        // Lazy recovery: a null here means initialize was never called or a reload cleared nothing
        // but failed earlier; loadConfig itself always assigns config, so the second check below
        // is a last guard.
        if (config == null) {
            logger.warning("ModConfig accessed before initialization or after a failed load. Attempting to load now.");
            loadConfig();
        }
        if (config == null) {
            logger.severe("ModConfig is still null after load attempt. Creating emergency default.");
            // This emergency default is held only in memory and is not saved to disk.
            config = createDefaultConfig();
        }
        return config;
    }

    /**
     * Gets the current MessagesConfig instance.
     * If messages config hasn't been loaded yet, attempts to load it.
     * If loading fails, creates and returns a default messages config.
     */
    public static MessagesConfig getMessagesConfig() {
        // Same lazy-recovery pattern as getConfig, but the fallback is a plain MessagesConfig
        // built by its own constructor.
        if (messagesConfig == null) {
            logger.warning("MessagesConfig accessed before initialization or after a failed load. Attempting to load now.");
            loadMessagesConfig();
        }
        if (messagesConfig == null) {
            logger.severe("MessagesConfig is still null after load attempt. Creating emergency default.");
            messagesConfig = new MessagesConfig();
        }
        return messagesConfig;
    }

    /**
     * Loads the configuration from disk.
     */
    public static boolean loadConfig() {
        // Happens when load runs before initialize; defaults are kept in memory only and false
        // tells the caller the disk was not read.
        if (configFile == null) {
            logger.severe("Config file path is null in loadConfig(). Cannot load.");
            config = createDefaultConfig();
            return false;
        }
        // Recorded before any save so a missing file can be written out with defaults at the end.
        boolean configExisted = configFile.exists();
        ModConfig loadedConfig = null;
        boolean loadFailed = false;

        // Only top-level values are read here (getValues(false)); nested sections are turned into
        // maps field by field inside fromYamlValue.
        if (configExisted) {
            try {
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.load(configFile);
                // Any syntax error, or conversion error inside fromYamlValue, lands in the catch
                // below, for example a non-numeric string in an int field. In that case the whole
                // config falls back to defaults, not just the bad field, and the load reports
                // failure.
                loadedConfig = fromYamlValue(yaml.getValues(false), ModConfig.class);
            } catch (Exception e) {
                // The broken file is left on disk untouched, because the save at the end runs only
                // for a missing file or repaired tiers.
                logger.severe("Failed to load or parse CrateBundles config (" + CONFIG_FILENAME + "): " + e.getMessage());
                logger.warning("Loading default CrateBundles config as a fallback.");
                loadFailed = true;
            }
        } else {
            logger.info("Main config file not found, creating default config for CrateBundles.");
        }

        // Reached both when the file was missing and when parsing threw, so the fields below are
        // never read from null.
        if (loadedConfig == null) {
            loadedConfig = createDefaultConfig();
        }

        boolean rarityTiersModified = false;
        // Exactly 20 tiers are required, no more and no fewer. For example a file with 19 tiers,
        // or one with 21, has its whole list replaced by the 20 defaults, so any customised names,
        // weights or colours in that list are lost and then saved.
        if (loadedConfig.rarityTiers == null || loadedConfig.rarityTiers.size() != 20) {
            logger.warning("Rarity tiers are missing or incomplete in config. Resetting to default 20 tiers.");
            ModConfig defaultConfigForRarities = createDefaultConfig();
            loadedConfig.rarityTiers = defaultConfigForRarities.rarityTiers;
            rarityTiersModified = true;
        }

        // Assigned before saveConfig, since saveConfig writes the static config field and not the
        // local.
        config = loadedConfig;

        // Trace: missing file gives defaults with 20 tiers, so it saves and returns true; a parse
        // failure gives defaults and returns false without saving; a good file with 20 tiers is
        // neither changed nor saved.
        if (!configExisted || rarityTiersModified) {
            saveConfig();
        }
        return !loadFailed;
    }

    /**
     * Loads the messages configuration from disk.
     */
    public static boolean loadMessagesConfig() {
        if (messagesFile == null) {
            logger.severe("Messages config file path is null in loadMessagesConfig(). Cannot load.");
            messagesConfig = new MessagesConfig();
            return false;
        }
        // Built up front so the same instance serves as the missing-file content, the parse
        // fallback and the source of values for missing keys.
        MessagesConfig defaultMessages = new MessagesConfig();
        if (!messagesFile.exists()) {
            logger.info("Messages config file not found, creating default messages for CrateBundles.");
            messagesConfig = defaultMessages;
            // messagesConfig must be assigned first because saveMessagesConfig writes the static
            // field.
            saveMessagesConfig();
            return true;
        }
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.load(messagesFile);
            // Keys absent from the file keep whatever the MessagesConfig constructor gives them,
            // because fromYamlValue starts from a fresh instance and skips missing keys.
            MessagesConfig loadedMessages = fromYamlValue(yaml.getValues(false), MessagesConfig.class);

            messagesConfig = loadedMessages;
            // Any field still null after loading is filled from the defaults; the file is
            // rewritten only if at least one field changed.
            boolean changedByUpdate = ensureAllMessagesPresent(messagesConfig, defaultMessages);
            if (changedByUpdate) {
                logger.info("Updated messages config with new default values for newly added keys. Saving changes.");
                saveMessagesConfig();
            }
            logger.info("CrateBundles messages loaded successfully.");
            return true;
        } catch (Exception e) {
            logger.severe("Failed to load or parse CrateBundles messages config (" + MESSAGES_FILENAME + "): " + e.getMessage());
            logger.warning("Loading default CrateBundles messages as a fallback.");
            // Defaults are used in memory only; the unreadable file on disk is not replaced.
            messagesConfig = defaultMessages;
            return false;
        }
    }

    /**
     * Fills every null field of the loaded config with the value from the default instance,
     * so that newly added message keys get their defaults.
     *
     * @return true if any field was changed from null to a default value, false otherwise.
     */
    private static boolean ensureAllMessagesPresent(MessagesConfig loadedConfig, MessagesConfig defaultConfigInstance) {
        // Works on public instance fields, including inherited ones, since getFields is used; a
        // null that is also null in the defaults stays null and does not count as a change.
        boolean changed = false;
        if (loadedConfig == null || defaultConfigInstance == null) {
            return false;
        }
        for (Field field : MessagesConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object loadedValue = field.get(loadedConfig);
                if (loadedValue == null) {
                    Object defaultValue = field.get(defaultConfigInstance);
                    if (defaultValue != null) {
                        field.set(loadedConfig, defaultValue);
                        changed = true;
                        logger.info("MessagesConfig: Added missing message key '" + field.getName() + "' with default value.");
                    }
                }
            } catch (IllegalAccessException e) {
                logger.severe("MessagesConfig: Could not access field " + field.getName() + " for default value check: " + e.getMessage());
            }
        }
        return changed;
    }

    /**
     * Saves the current messages configuration to disk.
     */
    public static void saveMessagesConfig() {
        // Skips quietly rather than writing an empty file over existing messages.
        if (messagesConfig == null) {
            logger.warning("Attempted to save null messages config for CrateBundles. Skipping.");
            return;
        }
        if (messagesFile == null) {
            logger.severe("Messages config file path is null in saveMessagesConfig(). Cannot save.");
            return;
        }
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) toYamlValue(messagesConfig);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Each field becomes a top-level key; a fresh YamlConfiguration is filled so keys
                // no longer in the class are dropped from the saved file.
                yaml.set(entry.getKey(), entry.getValue());
            }
            yaml.save(messagesFile);
            logger.info("CrateBundles messages config saved.");
        } catch (IOException e) {
            logger.severe("Failed to save CrateBundles messages config: " + e.getMessage());
        }
    }

    /**
     * Saves the current configuration to disk.
     */
    public static void saveConfig() {
        if (config == null) {
            logger.warning("Attempted to save null config for CrateBundles. Skipping.");
            return;
        }
        if (configFile == null) {
            logger.severe("Config file path is null in saveConfig(). Cannot save.");
            return;
        }
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) toYamlValue(config);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                yaml.set(entry.getKey(), entry.getValue());
            }
            yaml.save(configFile);
            logger.info("CrateBundles config saved.");
        } catch (IOException e) {
            logger.severe("Failed to save CrateBundles config: " + e.getMessage());
        }
    }

    // -------- Reflection-driven YAML helpers --------

    private static Object toYamlValue(Object value) {
        // Strings, numbers and booleans are passed through as YAML scalars; everything else is
        // rebuilt so YAML only ever sees maps, lists and scalars.
        if (value == null) return null;
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Keys are turned into text with String.valueOf, because YAML section keys are strings;
        // values are converted recursively.
        if (value instanceof Map<?, ?> mapValue) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
                out.put(String.valueOf(entry.getKey()), toYamlValue(entry.getValue()));
            }
            return out;
        }
        if (value instanceof List<?> listValue) {
            List<Object> out = new ArrayList<>();
            for (Object item : listValue) {
                out.add(toYamlValue(item));
            }
            return out;
        }
        // Any other object is written as a map of its public instance fields, e.g. a RewardConfig
        // becomes a map with keys like type, item, count and weight, each value converted in turn.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                out.put(field.getName(), toYamlValue(field.get(value)));
            } catch (IllegalAccessException ignored) {
                // ignore
            }
        }
        return out;
    }

    /**
     * The class needs an accessible no-argument constructor. Fields whose key is missing or null
     * keep their initialisers, so a bundle entry that sets only displayName still ends up with
     * bundleItemMaterial "BUNDLE" and openingGuiDisplayVariant 3.
     */
    private static <T> T fromYamlValue(Object rawValue, Class<T> clazz) {
        Object normalized = normalize(rawValue);
        try {
            T instance = clazz.getDeclaredConstructor().newInstance();
            // Input that is not a map, such as a bare scalar where an object was expected, yields
            // a default instance instead of an error.
            if (!(normalized instanceof Map<?, ?> map)) {
                return instance;
            }
            for (Field field : clazz.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object raw = map.get(field.getName());
                if (raw == null) continue;
                assignField(instance, field, raw);
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            // Wrapped as unchecked so it travels up to the catch in loadConfig or
            // loadMessagesConfig, which then falls back to defaults.
            throw new RuntimeException("Failed to deserialize " + clazz.getSimpleName() + " from YAML", e);
        }
    }

    private static Object normalize(Object raw) {
        // Bukkit gives nested YAML mappings as ConfigurationSection; getValues(false) flattens
        // only one level, so each deeper level is normalised again as it is reached.
        if (raw instanceof ConfigurationSection cs) {
            return cs.getValues(false);
        }
        return raw;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assignField(Object instance, Field field, Object rawIn) throws IllegalAccessException {
        Object raw = normalize(rawIn);
        Class<?> type = field.getType();

        // Any scalar becomes text, e.g. a YAML number 5 becomes "5".
        if (type == String.class) {
            field.set(instance, String.valueOf(raw));
        } else if (type == int.class || type == Integer.class) {
            // Numbers are truncated by intValue, e.g. 2.9 becomes 2; text is parsed, so "abc"
            // throws NumberFormatException and fails the whole load.
            field.set(instance, raw instanceof Number number ? number.intValue() : Integer.parseInt(String.valueOf(raw)));
        } else if (type == boolean.class || type == Boolean.class) {
            // parseBoolean gives true only for "true" ignoring case, so a string such as "yes"
            // becomes false.
            field.set(instance, raw instanceof Boolean ? raw : Boolean.parseBoolean(String.valueOf(raw)));
        } else if (List.class.isAssignableFrom(type)) {
            // A YAML value of the wrong shape leaves the field at its initialiser without any
            // error.
            if (!(raw instanceof List<?> rawList)) return;
            // The element type comes from the field's declared generic type, e.g.
            // List<RewardConfig> gives RewardConfig, so each list entry is converted with
            // convertLeaf.
            Class<?> itemType = firstGenericArg(field);
            List<Object> newList = new ArrayList<>();
            for (Object item : rawList) {
                newList.add(convertLeaf(item, itemType));
            }
            field.set(instance, newList);
        } else if (Map.class.isAssignableFrom(type)) {
            if (!(raw instanceof Map<?, ?> rawMap)) return;
            // Keys are always stored as strings; only the value type is read from the declaration,
            // e.g. the bundle types map yields BundleTypeConfig values.
            Class<?> valueType = secondGenericArg(field);
            Map<String, Object> newMap = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
                newMap.put(String.valueOf(entry.getKey()), convertLeaf(entry.getValue(), valueType));
            }
            field.set(instance, newMap);
        } else {
            // Any other field type is treated as a nested config object and built recursively from
            // its own map.
            field.set(instance, raw == null ? null : fromYamlValue(raw, type));
        }
    }

    /**
     * Applies the same scalar rules as assignField to one list element or map value; null entries
     * are kept as null, and any other target type is built as a nested object.
     */
    private static Object convertLeaf(Object item, Class<?> targetType) {
        Object normalized = normalize(item);
        if (normalized == null) return null;
        if (targetType == String.class) return String.valueOf(normalized);
        if (targetType == Integer.class || targetType == int.class) {
            return normalized instanceof Number number ? number.intValue() : Integer.parseInt(String.valueOf(normalized));
        }
        if (targetType == Boolean.class || targetType == boolean.class) {
            return normalized instanceof Boolean ? normalized : Boolean.parseBoolean(String.valueOf(normalized));
        }
        return fromYamlValue(normalized, targetType);
    }

    /**
     * Only works when the field is declared with a concrete class as its argument, such as
     * List<String>; a raw or wildcard declaration makes this cast throw.
     */
    private static Class<?> firstGenericArg(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    /**
     * Index 1 is the value type V of a Map<K, V> declaration.
     */
    private static Class<?> secondGenericArg(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[1];
    }

    /**
     * Creates a default configuration instance.
     */
    private static ModConfig createDefaultConfig() {
        ModConfig defaultConfig = new ModConfig();

        // Exactly 20 tiers, the count loadConfig checks for, with weights falling from 10000 for
        // Junk to 1 for Transcendent; wrapped in a new ArrayList so the list can be changed later.
        defaultConfig.rarityTiers = new ArrayList<>(Arrays.asList(
                new RarityTierConfig("Junk", 10000, "DARK_GRAY"),
                new RarityTierConfig("Basic", 8000, "GRAY"),
                new RarityTierConfig("Common", 5000, "WHITE"),
                new RarityTierConfig("Uncommon", 2500, "GREEN"),
                new RarityTierConfig("Standard", 2000, "DARK_GREEN"),
                new RarityTierConfig("Fine", 1500, "YELLOW"),
                new RarityTierConfig("Superior", 1000, "GOLD"),
                new RarityTierConfig("Rare", 750, "AQUA"),
                new RarityTierConfig("Exceptional", 500, "DARK_AQUA"),
                new RarityTierConfig("Flawless", 400, "BLUE"),
                new RarityTierConfig("Epic", 250, "DARK_BLUE"),
                new RarityTierConfig("Heroic", 200, "DARK_PURPLE"),
                new RarityTierConfig("Masterwork", 150, "LIGHT_PURPLE"),
                new RarityTierConfig("Legendary", 100, "RED"),
                new RarityTierConfig("Mythic", 50, "DARK_RED"),
                new RarityTierConfig("Fabled", 25, "PINK"),
                new RarityTierConfig("Artifact", 10, "LIGHT_PURPLE"),
                new RarityTierConfig("Relic", 5, "GOLD"),
                new RarityTierConfig("Unique", 2, "RED"),
                new RarityTierConfig("Transcendent", 1, "DARK_PURPLE")
        ));

        // Permission checks stay off, and fields not set here keep their BundleTypeConfig
        // initialisers, e.g. itemCycleVariant 0 and openingGuiDisplayVariant 3.
        BundleTypeConfig rareBundle = new BundleTypeConfig();
        rareBundle.displayName = "&5&lRare Bundle";
        rareBundle.broadcastMessage = "Wow! %player% found something amazing in a Rare Bundle!";
        rareBundle.bundleItemLore = new ArrayList<>(Arrays.asList("&dContains powerful items!", "&dRight click to redeem"));
        rareBundle.bundleItemMaterial = "PURPLE_BUNDLE";
        rareBundle.animationStyle = "DEFAULT";
        rareBundle.requiresPermissionToOpen = false;
        RewardConfig netheriteReward = new RewardConfig();
        netheriteReward.type = "ITEM";
        netheriteReward.item = "NETHERITE_INGOT";
        netheriteReward.count = 1;
        netheriteReward.displayName = "A Precious Netherite Ingot";
        netheriteReward.weight = 50;
        rareBundle.rewards.add(netheriteReward);
        // The map key is the bundle type's identifier in the YAML file, separate from its
        // displayName.
        defaultConfig.bundleTypes.put("rare_bundle", rareBundle);

        BundleTypeConfig voteBundle = new BundleTypeConfig();
        voteBundle.displayName = "&6Vote Bundle";
        voteBundle.broadcastMessage = "%player% just opened a Vote Bundle!";
        voteBundle.bundleItemLore = new ArrayList<>(Arrays.asList("&eYour vote rewards", "&eRight click to redeem"));
        voteBundle.bundleItemMaterial = "ORANGE_BUNDLE";
        voteBundle.animationStyle = "SPIRAL_IN";
        // Both the flag and the node are set, since the node is only used when
        // requiresPermissionToOpen is true.
        voteBundle.requiresPermissionToOpen = true;
        voteBundle.permissionNodeToOpen = "cratebundles.open.vote";
        RewardConfig diamondReward = new RewardConfig();
        diamondReward.type = "ITEM";
        diamondReward.item = "DIAMOND";
        diamondReward.count = 5;
        diamondReward.displayName = "Shiny Diamonds";
        diamondReward.weight = 750;
        voteBundle.rewards.add(diamondReward);
        RewardConfig commandRewardVote = new RewardConfig();
        // A COMMAND reward carries a command string with a %player% placeholder instead of an item
        // id.
        commandRewardVote.type = "COMMAND";
        commandRewardVote.count = 1;
        commandRewardVote.command = "say %player% won a command from the Vote Bundle!";
        commandRewardVote.description = "Announce command win";
        commandRewardVote.displayName = "&aChat Announcement";
        commandRewardVote.weight = 1000;
        voteBundle.rewards.add(commandRewardVote);
        defaultConfig.bundleTypes.put("vote_bundle", voteBundle);

        // No broadcastMessage is set, so it stays null and is not written as a key when this
        // bundle is saved.
        BundleTypeConfig exampleBundle = new BundleTypeConfig();
        exampleBundle.displayName = "&aExample Starter Bundle";
        exampleBundle.bundleItemLore = new ArrayList<>(Arrays.asList("&7A bundle full of examples!"));
        exampleBundle.bundleItemMaterial = "LIME_BUNDLE";
        exampleBundle.animationStyle = "RANDOM_FLASH";
        exampleBundle.itemCycleVariant = 2;
        exampleBundle.openingGuiDisplayVariant = 1;
        RewardConfig oakLogCommon = new RewardConfig();
        oakLogCommon.type = "ITEM";
        oakLogCommon.item = "OAK_LOG";
        oakLogCommon.count = 32;
        oakLogCommon.weight = 5000;
        exampleBundle.rewards.add(oakLogCommon);
        RewardConfig ironIngotUncommon = new RewardConfig();
        ironIngotUncommon.type = "ITEM";
        ironIngotUncommon.item = "IRON_INGOT";
        ironIngotUncommon.count = 16;
        ironIngotUncommon.weight = 2500;
        exampleBundle.rewards.add(ironIngotUncommon);
        RewardConfig exampleKit = new RewardConfig();
        // A MULTI reward holds its own list of subRewards and a displayIconItemId for its icon;
        // subRewards starts as a fresh list here before the two items are added.
        exampleKit.type = "MULTI";
        exampleKit.displayName = "&bStarter Gear Kit";
        exampleKit.description = "A basic kit to get you started.";
        exampleKit.displayIconItemId = "CHEST";
        exampleKit.weight = 1500;
        exampleKit.subRewards = new ArrayList<>();
        RewardConfig subSword = new RewardConfig();
        subSword.type = "ITEM";
        subSword.item = "STONE_SWORD";
        subSword.count = 1;
        subSword.displayName = "&fBasic Stone Sword";
        subSword.weight = 10;
        exampleKit.subRewards.add(subSword);
        RewardConfig subBread = new RewardConfig();
        subBread.type = "ITEM";
        subBread.item = "BREAD";
        subBread.count = 8;
        subBread.weight = 10;
        exampleKit.subRewards.add(subBread);
        exampleBundle.rewards.add(exampleKit);
        defaultConfig.bundleTypes.put("example_starter", exampleBundle);

        return defaultConfig;
    }
}
