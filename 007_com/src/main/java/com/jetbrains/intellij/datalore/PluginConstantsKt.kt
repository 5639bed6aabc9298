/*
 * Plugin-wide constants, plus a version lookup done through the plugin manager using PLUGIN_ID.
 */
@file:JvmName("PluginConstantsKt")

package com.jetbrains.intellij.datalore

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

/**
 * Computed again on every read; null when no plugin is registered under PLUGIN_ID.
 */
val PLUGIN_VERSION: String?
    get() {
        val plugin = PluginManagerCore.getPlugin(PluginId.findId(PLUGIN_ID))
        return plugin?.version
    }

/**
 * Read once at class initialization; true only when the system property is set to true.
 */
val IS_INTERNAL_MODE = java.lang.Boolean.getBoolean("idea.is.internal")
const val DATALORE_STORAGE_FILE = "datalore.xml"
const val PLUGIN_ID = "com.jetbrains.intellij.datalore"
