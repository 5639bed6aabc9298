/*
 * Supplies a single onboarding section whose fixed English title and plain-text description bypass
 * the message bundle.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections

class JvmOnboardingPageContributor : OnboardingPageSectionsContributor {
  override fun getOnboardingSections(): List<OnboardingPageSection> = sections {
    section("Generate Tests", "Generate JUnit tests from selected TMS test cases")
  }
}
