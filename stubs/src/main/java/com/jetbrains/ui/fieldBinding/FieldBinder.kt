// Stand-in for the IDE host (the Python plug-in): binds editor fields to the properties of an options object (here nothing is bound).
package com.jetbrains.ui.fieldBinding

import javax.swing.ButtonModel
import javax.swing.JComponent
import javax.swing.JRadioButton
import kotlin.reflect.KMutableProperty1

class FieldBinder<T> {
  fun bindText(property: KMutableProperty1<T, String?>, component: JComponent) {
  }

  fun bindText(property: KMutableProperty1<T, String?>, add: (JComponent) -> Unit, remove: (JComponent) -> Unit): TextBoxComposite =
    TextBoxComposite(add, remove)

  fun bindBool(property: KMutableProperty1<T, Boolean>, model: ButtonModel) {
  }

  fun <E : Enum<E>> bindEnum(property: KMutableProperty1<T, E>, buttons: Map<E, JRadioButton>, default: E) {
  }

  fun copyFrom(source: T) {
  }

  fun copyTo(target: T) {
  }
}
