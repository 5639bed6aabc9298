/*
 * Pairs a help topic identifier with the text shown for it.
 */
package com.jetbrains.test.ide.onboarding.api

interface HelpLink {
  val helpTopic: String
  val text: String
}
