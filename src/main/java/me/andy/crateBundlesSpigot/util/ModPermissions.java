/*
 * Holds each permission node as a shared string constant, so the code that checks permissions uses
 * one spelling for each node. Command nodes sit under cratebundles.command, and preview nodes
 * under cratebundles.preview.
 */
package me.andy.crateBundlesSpigot.util;

public class ModPermissions {
    public static final String COMMAND_BASE = "cratebundles.command";
    public static final String COMMAND_GIVE = "cratebundles.command.give";
    public static final String COMMAND_RELOAD = "cratebundles.command.reload";
    public static final String COMMAND_LIST = "cratebundles.command.list";
    public static final String COMMAND_HELP = "cratebundles.command.help";
    public static final String PREVIEW_BUNDLE = "cratebundles.preview";
    /**
     * The class only defines the strings; sitting below PREVIEW_BUNDLE in the dotted name grants
     * nothing by itself.
     */
    public static final String PREVIEW_ADMIN = "cratebundles.preview.admin";
    public static final String COMMAND_CREATE = "cratebundles.command.create";
    public static final String COMMAND_MODIFY = "cratebundles.command.modify";
    public static final String COMMAND_CONFIGURE_REWARDS = "cratebundles.command.configure_rewards";
    public static final String COMMAND_ADD_CMD_REWARD_ITEM = "cratebundles.command.addcmditem";
}
