/*
 * Stands in for the ad SDK's record of the plug-in that wraps it (the ad SDK is not rebuilt
 * here); the debug info shows it.
 */
package com.taltator.addapptr.internal;

public class PluginVersioningTool {
    public enum PluginName { Unity }

    public static String pluginInformation = "";

    public static void appendPluginInformation(PluginName name, String version) {
        pluginInformation += name + " plug-in " + version + " ";
    }
}
