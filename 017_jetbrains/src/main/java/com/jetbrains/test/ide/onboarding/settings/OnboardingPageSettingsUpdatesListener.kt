/*
 * Callback for TOPIC subscribers, called with no arguments after the startup flag changes.
 */
package com.jetbrains.test.ide.onboarding.settings

interface OnboardingPageSettingsUpdatesListener {
    fun settingsUpdated()
}
