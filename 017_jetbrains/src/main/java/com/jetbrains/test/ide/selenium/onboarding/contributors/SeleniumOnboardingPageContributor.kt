/*
 * Contributes one onboarding page section titled UI Automation, describing Selenium support for
 * JVM and Python languages; the section supplies only a title and a description.
 */
package com.jetbrains.test.ide.selenium.onboarding.contributors

import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.sections
import com.jetbrains.test.ide.onboarding.contributors.OnboardingPageSectionsContributor

class SeleniumOnboardingPageContributor : OnboardingPageSectionsContributor {
    override fun getOnboardingSections(): List<OnboardingPageSection> {
        return sections {
            section(
                "UI Automation",
                "Advanced support for UI automation with Selenium libraries in JVM/Python languages"
            ) {
            }
        }
    }
}
