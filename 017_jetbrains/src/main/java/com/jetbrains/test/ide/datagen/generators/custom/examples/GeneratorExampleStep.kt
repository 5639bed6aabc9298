/*
 * Wraps a list of examples in a list popup step. Choosing a non-null item hands it to the onChosen
 * callback before the base step's result is returned.
 */
package com.jetbrains.test.ide.datagen.generators.custom.examples

import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import org.jetbrains.annotations.Nls

class GeneratorExampleStep<E>(@Nls title: String, examples: List<E>, private val onChosen: (E) -> Unit) :
    BaseListPopupStep<E>(title, examples) {

  override fun onChosen(selectedValue: E?, finalChoice: Boolean): PopupStep<*>? {
    // A null selection skips the callback, but the base onChosen still runs.
    if (selectedValue != null) {
      onChosen.invoke(selectedValue)
    }
    return super.onChosen(selectedValue, finalChoice)
  }
}
