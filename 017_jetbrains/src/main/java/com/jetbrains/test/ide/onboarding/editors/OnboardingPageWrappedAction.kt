/*
 * Wraps an existing action so that its run and update logic are passed through unchanged, while an
 * optional text and icon override what it presents; from builds one out of a SectionLink's action,
 * text and icon.
 */
package com.jetbrains.test.ide.onboarding.editors

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.test.ide.onboarding.api.SectionLink

import javax.swing.Icon

import org.jetbrains.annotations.Nls

class OnboardingPageWrappedAction(private val originalAction: AnAction, @Nls private val text: String? = null, private val icon: Icon? = null) :
    AnAction(text, "", icon) {

    companion object {
        fun from(sectionLink: SectionLink) = OnboardingPageWrappedAction(sectionLink.action, sectionLink.text, sectionLink.icon)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // The platform calls update on a background thread, so the wrapped action's update runs
        // off the UI thread too.
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        originalAction.actionPerformed(e)
    }

    override fun update(e: AnActionEvent) {
        originalAction.update(e)
        // Overrides are applied after the wrapped update, so they replace whatever it set. A null
        // override leaves the wrapped action's own text or icon in place.
        if (text != null && e.presentation.text != text) {
            e.presentation.text = text
        }
        if (icon != null && e.presentation.icon != icon) {
            e.presentation.icon = icon
        }
    }
}
