/*
 * Builds onboarding page sections from a nested builder block. sections() runs its block against a
 * builder whose section() calls buildSection. buildSection creates a section, then runs the inner
 * block to append action links and help links to it. Links may be given by action id, which is
 * looked up through ActionManager when the link call runs.
 */
package com.jetbrains.test.ide.onboarding.api

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.diagnostic.Logger

import javax.swing.Icon

/**
 * A helper function to build a set of sections for Onboarding Page
 */
fun sections(block: OnboardingPageSectionsBuilder.() -> Unit): List<OnboardingPageSection> {
  val result = mutableListOf<OnboardingPageSection>()
  // Each section() call appends one finished section, so the returned list keeps the order of the
  // calls.
  object : OnboardingPageSectionsBuilder {
    override fun section(
      name: String,
      description: String,
      block: OnboardingPageSectionBuilder.() -> Unit
    ) {
      result += buildSection(name, description, block)
    }
  }.apply(block)
  return result
}

private fun buildSection(
  name: String,
  description: String,
  block: OnboardingPageSectionBuilder.() -> Unit
): OnboardingPageSection {
  return object : OnboardingPageSection {
    override val name: String = name
    override val description: String = description
    /**
     * These mutable lists back the read-only List properties, so the builder below can append to
     * them while the section is built.
     */
    override val links = mutableListOf<SectionLink>()
    override val helpLinks = mutableListOf<HelpLink>()
  }.apply {
    // The inner block runs once, right here, so the section is already filled when buildSection
    // returns it.
    object : OnboardingPageSectionBuilder {
      override fun link(action: AnAction, text: String?, icon: Icon?) {
        links += object : SectionLink {
          override val action: AnAction = action
          override val text: String? = text
          override val icon: Icon? = icon
        }
      }

      override fun link(actionId: String, text: String?, icon: Icon?) {
        val action = ActionManager.getInstance().getAction(actionId)
        // If no action is registered for the id, no link is added and only a warning is logged;
        // nothing is thrown.
        if (action != null) {
          link(action, text, icon)
        }
        else {
          Logger.getInstance(OnboardingPageSection::class.java).warn("Failed to find AnAction by actionId=$actionId, " +
                                                                     "will not be created on Onboarding Page")
        }
      }

      override fun helpLink(helpTopic: String, text: String) {
        helpLinks += object : HelpLink {
          override val helpTopic: String = helpTopic
          override val text: String = text
        }
      }
    }.apply(block)
  }
}
