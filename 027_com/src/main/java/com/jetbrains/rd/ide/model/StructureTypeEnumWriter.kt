package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

// Writes an enum value as its ordinal
object StructureTypeEnumWriter: (AbstractBuffer, Enum<*>) -> Unit {
  override fun invoke(buffer: AbstractBuffer, value: Enum<*>) {
    // Reordering enum constants changes the written ints, so peers then decode different
    // constants.
    buffer.writeInt(value.ordinal)
  }
  
}
