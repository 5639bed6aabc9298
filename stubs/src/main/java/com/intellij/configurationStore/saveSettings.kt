// Stand-in for the IDE host: saving the settings of the application right away (settings are not written back here).
package com.intellij.configurationStore

import com.intellij.openapi.application.Application

@Suppress("UnusedReceiverParameter", "UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun Application.saveSettings(forceSavingAllSettings: Boolean): Boolean = false
