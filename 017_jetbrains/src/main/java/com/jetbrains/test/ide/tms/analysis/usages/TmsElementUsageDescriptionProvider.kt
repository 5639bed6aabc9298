/*
 * Supplies usage-view names and a category label for TmsFakePsiElement, and returns null for any
 * other element or location so other description providers can answer.
 */
package com.jetbrains.test.ide.tms.analysis.usages

import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewShortNameLocation
import com.intellij.usageView.UsageViewTypeLocation
import com.jetbrains.test.ide.TmsBundle

internal class TmsElementUsageDescriptionProvider : ElementDescriptionProvider {
  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    return when {
      // Long and short name locations get the same text, which starts with the element link when
      // one exists.
      element is TmsFakePsiElement -> when (location) {
        is UsageViewLongNameLocation, is UsageViewShortNameLocation -> element.name
        is UsageViewTypeLocation -> TmsBundle.message("tms.find.usages.tms.element.category")
        else -> null
      }
      else -> null
    }
  }
}
