/*
 * Registers the onboarding page settings under the id "onboarding.page.settings" with a localized
 * display name. The edited state and the UI both come from the same application service instance.
 */
package com.jetbrains.test.ide.onboarding.settings

import com.intellij.openapi.options.ConfigurableBase
import com.intellij.openapi.options.ConfigurableUi
import com.jetbrains.test.ide.TmsBundle

class OnboardingPageConfigurable : ConfigurableBase<ConfigurableUi<OnboardingPageSettingsState>, OnboardingPageSettingsState>(
    "onboarding.page.settings", TmsBundle.message("onboarding.settings.displayName"), null) {
    override fun getSettings(): OnboardingPageSettingsState = OnboardingPageSettings.instance.state

    override fun createUi(): ConfigurableUi<OnboardingPageSettingsState> =
        OnboardingPageSettingsStateView(OnboardingPageSettings.instance)
}
