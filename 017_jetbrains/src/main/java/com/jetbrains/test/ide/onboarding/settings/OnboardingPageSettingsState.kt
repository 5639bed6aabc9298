/*
 * Mutable holder for the persisted startup flag, which defaults to false.
 */
package com.jetbrains.test.ide.onboarding.settings

class OnboardingPageSettingsState (
    var showOnIdeStartup: Boolean = false)
