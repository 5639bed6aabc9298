/*
 * Holds an action to link from a section, with optional text and icon.
 */
package com.jetbrains.test.ide.onboarding.api

import com.intellij.openapi.actionSystem.AnAction

import javax.swing.Icon

interface SectionLink {
  val action: AnAction
  val text: String?
  val icon: Icon?
}
