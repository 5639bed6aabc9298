/*
 * Writes any enum value to a buffer as its ordinal integer, so reordering the constants changes
 * the encoded value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object `MatchCase$special$$inlined$enum$2` : Function2<AbstractBuffer, Enum<*>, Unit> {
  
  override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
    stream.writeInt(x.ordinal)
  }
  
}
