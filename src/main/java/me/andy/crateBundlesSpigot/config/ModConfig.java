package me.andy.crateBundlesSpigot.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole of cratebundles.yml: the bundle types by key, in file order, and the rarity tiers.
 */
public class ModConfig {
    /**
     * LinkedHashMap keeps the bundles in the order they were read; a HashMap would shuffle them.
     */
    public Map<String, BundleTypeConfig> bundleTypes = new LinkedHashMap<>();
    public List<RarityTierConfig> rarityTiers = new ArrayList<>();
}
