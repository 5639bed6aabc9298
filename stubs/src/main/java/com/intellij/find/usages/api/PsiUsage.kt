// Stand-in for the IDE host: a usage that stands at a range of a file.
package com.intellij.find.usages.api

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface PsiUsage : Usage {
  val file: PsiFile
  val range: TextRange

  companion object {
    /** The usage of a reference's range, in its element's file. */
    @JvmStatic
    fun textUsage(reference: PsiSymbolReference): PsiUsage {
      val element = reference.element
      val start = element.textRange.startOffset + reference.rangeInElement.startOffset
      val range = TextRange(start, start + reference.rangeInElement.endOffset - reference.rangeInElement.startOffset)
      val file = element.containingFile
      return object : PsiUsage {
        override val file: PsiFile = file
        override val range: TextRange = range
      }
    }
  }
}
