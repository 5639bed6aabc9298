/*
 * Supplies one Database section with a single action link given by id; if that id is not
 * registered, the section has no links.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections

class DatabaseOnboardingPageContributor : OnboardingPageSectionsContributor {
  override fun getOnboardingSections(): List<OnboardingPageSection> =
    sections {
      section("Database", "Work with multiple databases. Modify and verify data.") {
        link("DatabaseView.PropertiesAction", "Create Database")
      }
    }
}
