/*
 * Holds a value and calls every registered listener, in order, on each assignment, even an
 * unchanged one.
 */
package com.jetbrains.test.ide.datagen.settings.ui

class ObservableField<T>(initValue: T) {
  private val listeners = mutableListOf<(T) -> Unit>()

  var value: T = initValue
    set(value) {
      field = value
      listeners.forEach { it(value) }
    }

  fun onChanged(action: (T) -> Unit) = listeners.add(action)
}
