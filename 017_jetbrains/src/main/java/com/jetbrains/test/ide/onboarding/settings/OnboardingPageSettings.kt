/*
 * Application service that persists one flag, whether the onboarding page shows on IDE startup, in
 * OnboardingPageSettings.xml. update changes the held state in place and then notifies TOPIC
 * subscribers through the application message bus.
 */
package com.jetbrains.test.ide.onboarding.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic

/**
 * With roaming disabled, the file is kept locally and not shared between installations.
 */
@State(name = "OnboardingPageSettings", storages = [Storage("OnboardingPageSettings.xml", roamingType = RoamingType.DISABLED)])
class OnboardingPageSettings : PersistentStateComponent<OnboardingPageSettingsState>, Disposable {
    companion object {
        val TOPIC: Topic<OnboardingPageSettingsUpdatesListener> = Topic("Onboarding page settings changed",
                                                                         OnboardingPageSettingsUpdatesListener::class.java)

        val instance: OnboardingPageSettings
            get() = service<OnboardingPageSettings>()
    }

    /**
     * Holds the default state, with the flag false, until loadState supplies the stored one.
     */
    private var current = OnboardingPageSettingsState()

    override fun getState(): OnboardingPageSettingsState {
        return current
    }

    override fun loadState(state: OnboardingPageSettingsState) {
        // getState returns this same object, so changes made through update are what gets saved
        // next.
        current = state
    }

    override fun dispose() {
    }

    fun update(showOnIdeStartup: Boolean) {
        current.showOnIdeStartup = showOnIdeStartup
        // The state is changed before publishing, so synchronous subscribers that read it see the
        // new value.
        ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).settingsUpdated()
    }
}
