/*
 * Supplies two onboarding sections for the TMS feature, both built with the sections DSL. Each has
 * a localized title and an HTML bullet list as its body, and its trailing block adds action links
 * followed by one help link. The first section points to the tool window, connection setup and
 * documentation; the second offers enabling local TMS and its help page.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.jetbrains.test.ide.onboarding.OnboardingPageBundle
import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections
import com.jetbrains.test.ide.tms.settings.actions.TmsSettingsAction

class TmsOnboardingPageSectionsContributor: OnboardingPageSectionsContributor {
  override fun getOnboardingSections(): List<OnboardingPageSection> {
    return sections {
      section(
        OnboardingPageBundle.message("section.tms.integration.name"),
        """
      <ul>
        <li>${OnboardingPageBundle.message("section.tms.integration.description.item.1")}</li>
        <li>${OnboardingPageBundle.message("section.tms.integration.description.item.2")}</li>
        <li>${OnboardingPageBundle.message("section.tms.integration.description.item.3")}</li>
        <li>${OnboardingPageBundle.message("section.tms.integration.description.item.4")}</li>
     </ul>
     """,
      ) {
        // The target here is an action id string, while the next line passes an action instance;
        // both forms of link are accepted.
        link("ActivateTMSToolWindow", OnboardingPageBundle.message("section.tms.integration.link.tool.window.text"))
        link(TmsSettingsAction(), OnboardingPageBundle.message("section.tms.integration.link.setup.connection.text"))
        helpLink("preferences.tms", OnboardingPageBundle.message("section.tms.integration.documentation.link.text"))
      }

      section(
        OnboardingPageBundle.message("section.tms.local.name"),
        """
      <ul>
        <li>${OnboardingPageBundle.message("section.tms.local.description.item.1")}</li>
        <li>${OnboardingPageBundle.message("section.tms.local.description.item.2")}</li>
     </ul>""",
      ) {
        // A new TmsSettingsAction is again the target, but this label is hard-coded English rather
        // than a bundle message.
        link(TmsSettingsAction(), "Enable Local TMS")
        helpLink("local-tms", OnboardingPageBundle.message("section.tms.local.documentation.link.text"))
      }
    }
  }
}
