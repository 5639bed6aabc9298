// Stand-in for the IDE host: the kinds of code vision entries (text, counter, rich text, zero-width, a lens kept until recomputed).
package com.intellij.codeInsight.codeVision.ui.model

import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.ui.SimpleColoredText
import javax.swing.Icon

open class TextCodeVisionEntry(val text: String, providerId: String, icon: Icon? = null, longPresentation: String = text, tooltip: String = "")
  : CodeVisionEntry(providerId, icon, longPresentation, tooltip)

class CounterCodeVisionEntry(val count: Int, val text: String, providerId: String, icon: Icon? = null, longPresentation: String = text,
                             tooltip: String = "") : CodeVisionEntry(providerId, icon, longPresentation, tooltip)

class RichTextCodeVisionEntry(providerId: String, val text: SimpleColoredText, icon: Icon? = null, longPresentation: String = "", tooltip: String = "")
  : CodeVisionEntry(providerId, icon, longPresentation, tooltip)

class ZombieCodeVisionEntry(val count: Int?, val text: String, providerId: String, icon: Icon? = null, longPresentation: String = text,
                            tooltip: String = "") : CodeVisionEntry(providerId, icon, longPresentation, tooltip)

class ZeroWidthCodeVisionEntry(providerId: String, icon: Icon? = null, longPresentation: String = "", tooltip: String = "")
  : CodeVisionEntry(providerId, icon, longPresentation, tooltip)
