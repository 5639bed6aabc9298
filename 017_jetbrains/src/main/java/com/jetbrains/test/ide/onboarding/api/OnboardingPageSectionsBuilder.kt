package com.jetbrains.test.ide.onboarding.api

import org.jetbrains.annotations.Nls

/**
 * Builds sections (with their links and descriptions)
 * intended to be displayed on Onboarding Page
 */
interface OnboardingPageSectionsBuilder {
  /**
   * An entry point for section builders.
   * [name] should be title capitalized, rest of words - with lowercase letters and space separated.
   * [description] is used to describe section, which should explain what is happening here,
   * and how is this information useful.
   */
  fun section(
    @Nls(capitalization = Nls.Capitalization.Title) name: String,
    @Nls description: String,
    block: OnboardingPageSectionBuilder.() -> Unit = {}
  )
}
