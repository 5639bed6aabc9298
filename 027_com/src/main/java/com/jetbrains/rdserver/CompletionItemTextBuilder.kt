/*
 * Collects completion text parts in the order they are appended and wraps them in one presentation
 * model; the string overload gives each part no effect and regular font, varying only the grey
 * flag.
 */
package com.jetbrains.rdserver

import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ide.model.CompletionPresentationPart
import com.jetbrains.rd.ide.model.EffectStyle
import com.jetbrains.rd.ide.model.FontStyle

class CompletionItemTextBuilder {
  private val fragments = mutableListOf<CompletionPresentationPart>()
  fun append(text: CompletionPresentationPart){
    fragments += text
  }

  fun append(text: String, isGrayed: Boolean) {
    this.fragments += CompletionPresentationPart(text, isGrayed, EffectStyle.None, FontStyle.Regular)
  }

  fun build(): CompletionPresentationModel = CompletionPresentationModel(fragments)
}
