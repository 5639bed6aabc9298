/*
 * Settings UI with one checkbox for the startup flag. reset and isModified compare the checkbox
 * with the given state. apply ignores its argument and writes through settings.update, which also
 * fires the change notification.
 */
package com.jetbrains.test.ide.onboarding.settings

import com.intellij.openapi.options.ConfigurableUi
import com.intellij.ui.components.JBCheckBox
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.ui.verticalLayout

import javax.swing.JPanel

class OnboardingPageSettingsStateView(private val settings: OnboardingPageSettings) : ConfigurableUi<OnboardingPageSettingsState> {

    private val showWelcomeScreenCheckBox: JBCheckBox = JBCheckBox(TmsBundle.message("onboarding.settings.showOnStartup.text"))

    override fun reset(state: OnboardingPageSettingsState) {
        showWelcomeScreenCheckBox.isSelected = state.showOnIdeStartup
    }

    override fun isModified(state: OnboardingPageSettingsState): Boolean {
        // A change counts only when the checkbox differs from the passed state.
        return state.showOnIdeStartup != showWelcomeScreenCheckBox.isSelected
    }

    override fun apply(state: OnboardingPageSettingsState) {
        this.settings.update(showWelcomeScreenCheckBox.isSelected)
    }

    override fun getComponent(): JPanel {
        return createPanel()
    }

    private fun createPanel(): JPanel {
        return verticalLayout(0) {
            row {
                // Each time the panel is built, the reused checkbox is re-synced with the
                // service's current state.
                showWelcomeScreenCheckBox.isSelected = settings.state.showOnIdeStartup
                showWelcomeScreenCheckBox
            }
        }
    }
}
