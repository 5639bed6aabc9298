// Stand-in for the IDE host: a settings state whose delegated properties count their changes.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  @Transient
  var modificationCount: Long = 0
    private set

  fun incrementModificationCount() {
    modificationCount++
  }

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = property(defaultValue) { it == defaultValue }

  /**
   * The isDefault test is ignored here; IntelliJ's BaseState keeps it to tell whether the property
   * still holds its default.
   */
  @Suppress("UNUSED_PARAMETER")
  protected fun <T> property(defaultValue: T, isDefault: (T) -> Boolean): ReadWriteProperty<BaseState, T> =
    object : ReadWriteProperty<BaseState, T> {
      private var value = defaultValue

      override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

      override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
        if (this.value != value) {
          this.value = value
          thisRef.incrementModificationCount()
        }
      }
    }

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = property(defaultValue)

  protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = property(mutableListOf())

  protected fun <K : Any, V : Any> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = property(linkedMapOf())
}
