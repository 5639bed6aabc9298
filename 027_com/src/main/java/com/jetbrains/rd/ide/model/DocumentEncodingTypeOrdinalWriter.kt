package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

// Writes an enum value as its ordinal.
object DocumentEncodingTypeOrdinalWriter : (AbstractBuffer, Enum<*>) -> Unit {
  override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
    // The value depends on constant declaration order, so reordering constants changes what is
    // written.
    stream.writeInt(x.ordinal)
  }
}
