/*
 * Supplies one onboarding section about generating data, built with the sections DSL from
 * localized bundle messages: a title, then an HTML body with a short intro paragraph, an item
 * header, a three-item list and a closing paragraph.
 */
package com.jetbrains.test.ide.onboarding.contributors

import com.jetbrains.test.ide.onboarding.OnboardingPageBundle
import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections

class DatagenOnboardingPageContributor : OnboardingPageSectionsContributor {

  override fun getOnboardingSections(): List<OnboardingPageSection> = sections {
    // The trailing block is left empty, so no link or helpLink calls are made for this section,
    // unlike the TMS sections, which add their links there.
    section(
      OnboardingPageBundle.message("section.generate.data.name"),
      """
      <p>${OnboardingPageBundle.message("section.generate.data.description.short")}</p>
      <br/>
      <p>${OnboardingPageBundle.message("section.generate.data.description.item.header")}</p>
      <ul>
        <li>${OnboardingPageBundle.message("section.generate.data.description.item.1")}</li>
        <li>${OnboardingPageBundle.message("section.generate.data.description.item.2")}</li>
        <li>${OnboardingPageBundle.message("section.generate.data.description.item.3")}</li>
     </ul>
     <br/>
     <p>${OnboardingPageBundle.message("section.generate.data.description.bottom")}</p>
     """,
    ) {
    }
  }
}
