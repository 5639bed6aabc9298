/*
 * Builds one fixed set of settings file names that are left out of file-based sync. The set is the
 * union of two private groups and a further inline list. Kotlin's set plus drops repeated strings,
 * so each name is stored once. Entries are exact strings, so "editor.xml" and
 * "$APP_CONFIG$/editor.xml" stay two separate members. The backslash before each dollar sign stops
 * Kotlin from reading it as a string template, so the literal "$...$" text is kept.
 */
package com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync

/**
 * First group joined into the blacklist. Because it is a private top-level value, only this file
 * can read it, and it matters elsewhere only through the union below.
 */
private val SETTINGS_FILES_SYNCED_WITH_SETTINGS_CONTROLLER: Set<String> = setOf(
  "testAppSettings.xml",
  "debugger.xml",
  "editor.xml",
  "notebook-settings.xml",
  "jupyter-ds-settings.xml",
  "markdown.xml",
  "notifications.xml",
  "consoleFolding.xml",
  "ide.general.xml",
  "ui.lnf.xml",
  "customization.xml",
  "terminal.xml",
  "terminal-font.xml",
  "textmateBuiltinBundles.xml",
  "textmate.xml",
)

/**
 * Second private group folded into the blacklist. Moving a name between this group, the first
 * group or the inline list leaves the exposed internal set unchanged, since only the union is
 * visible.
 */
private val SETTINGS_FILES_WITH_ADDITIONAL_EXPORT_DIRECTORIES: Set<String> = setOf(
  "colors.scheme.xml",
  "filetypes.xml",
  "templates.xml",
  "file.template.settings.xml",
  "code.style.schemes.xml",
)

// Settings files excluded from file-based settings sync
internal val FILE_BASED_SETTINGS_SYNC_BLACKLIST: Set<String> =
  SETTINGS_FILES_SYNCED_WITH_SETTINGS_CONTROLLER +
  SETTINGS_FILES_WITH_ADDITIONAL_EXPORT_DIRECTORIES +
  setOf(
    "\$APP_CONFIG\$/editor.xml",
    "\$CACHE_FILE\$",
    "\$WORKSPACE_FILE\$",
    "other.xml",
    "docker.xml",
    "editor-font.xml",
    "project.default.xml",
    "vagrant.xml",
    "yeomanSettings.xml",
    "profiler.xml",
    "customCssProvider.xml",
    "deviceExplorer.xml",
    "GatewayTrustedHostsConfigProvider.xml",
    "GatewayUIService.xml",
    "golinter.list.xml",
    "InlaysSettings.xml",
    "KerberosSettings.xml",
    "laf.xml",
    "LocalizationFeedbackState.xml",
    "mcpServer.xml",
    "mesonExecutable.xml",
    "jdk.table.xml",
    "bigdataide_settings.xml",
    "rInterpreterSettings.xml",
    "screenForwardingSettings.xml",
    "screenForwarding.xml",
    "screenRecorderOptions.xml",
    "settingsSync.xml",
    "BdtStatisticsSettings.xml",
    "window.layouts.xml",
    "packageManager.xml",
    "wifi.xml",
    "IntelliLang.xml",
    "log-categories.xml",
    "meteorSettings.xml",
    "multiPlatform.xml",
    "resharper.xml",
    "php.xml",
    "php-test-framework.xml",
    "javaeeExternalResources.xml",
    "ml.vcs.completion.survey.xml",
    "ClasspathModificationTracker.xml",
    "cloud_connection_data.xml",
    "query_files_general.xml",
    "databaseDriversJpaBuddy.xml",
    "AIPlaygroundAppSettings.xml",
    "jupyterHashTrust.xml",
    "ide-features-trainer.xml",
    "license_info_storage.xml",
    "shared-indexes.xml",
    "trace_license_storage.xml",
    "agentSkills.xml",
    "kotlin-wizard-data.xml",
    "web-browsers.xml",
  )
