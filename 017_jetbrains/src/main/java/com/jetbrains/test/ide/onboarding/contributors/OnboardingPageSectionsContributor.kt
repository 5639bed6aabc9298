/*
 * Defines the contract for contributing onboarding-page sections and two extension points under
 * which implementations are registered and looked up.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection

interface OnboardingPageSectionsContributor {
  fun getOnboardingSections(): List<OnboardingPageSection>

  companion object {

    // @JvmStatic exposes both names as static members to Java callers; each string must equal the
    // one used when registering a contributor.
    @JvmStatic
    val PLUGIN_EP: ExtensionPointName<OnboardingPageSectionsContributor> =
      ExtensionPointName.create<OnboardingPageSectionsContributor>("com.intellij.tide.pluginOnboardingPageSections")

    @JvmStatic
    val IDE_EP: ExtensionPointName<OnboardingPageSectionsContributor> =
      ExtensionPointName.create<OnboardingPageSectionsContributor>("com.intellij.tide.ideOnboardingPageSections")
  }
}
