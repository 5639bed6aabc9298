package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer

// Writes an enum value as its ordinal.
object `SettingsPageDisplayPriority$special$$inlined$enum$2` : (AbstractBuffer, Enum<*>) -> Unit {
  /**
   * The ordinal follows declaration order, so reordering constants changes the value written.
   */
  override operator fun invoke(stream: AbstractBuffer, x: Enum<*>) {
    stream.writeInt(x.ordinal)
  }
}
