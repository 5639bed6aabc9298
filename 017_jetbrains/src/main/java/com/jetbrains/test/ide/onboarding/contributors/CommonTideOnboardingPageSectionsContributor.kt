/*
 * Supplies the general onboarding sections for Docker, run configurations, the HTTP client, the
 * terminal and projects. Each link names its action by id, so a link is dropped with a warning if
 * that id is not registered.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections

class CommonTideOnboardingPageSectionsContributor : OnboardingPageSectionsContributor {
  /**
   * A new list is built on every call.
   */
  override fun getOnboardingSections(): List<OnboardingPageSection> =
    sections {

      section("Docker", "Manage docker images and run containers.") {
        // No text or icon is passed, so both stay null.
        link("ActivateServicesToolWindow")
      }
      section("Run Configurations", "Use this to easily manage how you launch your software.") {
        link("editRunConfigurations", "Create Run Configuration")
      }
      section("WEB", "Test WEB API with our advanced HTTP client.") {
        link("HTTPClient.NewRequestInToolMenuAction")
      }
      section("Terminal", "Get access to command line right from your favorite tool.") {
        link("ActivateTerminalToolWindow")
      }
      section(
        "Projects",
        "Use Selenium with different test libraries to work with ui automation tests."
      ) {
        // Both links are added in this order, so the section has up to two entries, depending on
        // which ids resolve.
        link("NewProject", "New Project")
        link("OpenFile", "Open Project")
      }
    }
}
