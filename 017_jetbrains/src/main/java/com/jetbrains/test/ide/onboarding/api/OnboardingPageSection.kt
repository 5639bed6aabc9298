package com.jetbrains.test.ide.onboarding.api

/**
 * Holds information about a single section
 * of Onboarding Page
 */
interface OnboardingPageSection {
  val name: String
  val description: String
  /**
   * Links keep the order in which the section block added them.
   */
  val links: List<SectionLink>
  val helpLinks: List<HelpLink>
}
