package com.jetbrains.test.ide.onboarding.api

import com.intellij.openapi.actionSystem.AnAction

import javax.swing.Icon

import org.jetbrains.annotations.Nls

/**
 * Collects information about [Action]-links and [HelpTopics]-links,
 * which are usually displayed under a corresponding section title and description
 */
interface OnboardingPageSectionBuilder {
  /**
   * Always adds a link; text and icon default to null.
   */
  fun link(action: AnAction, @Nls text: String? = null, icon: Icon? = null)

  /**
   * Resolves [AnAction] by [actionId] and calls [link] with found [AnAction].
   * This shouldn't be preferred extension point, because can be error prone.
   * If corresponding action id no longer exists, a warning is logged and no link is created.
   */
  fun link(actionId: String, @Nls text: String? = null, icon: Icon? = null)

  /**
   * Adds a help link in call order; duplicate topics are kept, not merged.
   */
  fun helpLink(helpTopic: String, @Nls text: String)
}
