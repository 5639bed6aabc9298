/*
 * Represents a command group id that has no fields, so its serialized form is empty and every
 * instance is interchangeable with any other.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEdtGroupId : RdCmdGroupId() {
  /**
   * Writes nothing, and read below returns a fresh instance without touching the buffer, so both
   * directions agree on an empty payload.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // Nothing
  }

  companion object: IMarshaller<RdEdtGroupId> {
    override val _type: KClass<RdEdtGroupId> = RdEdtGroupId::class

    override val id: RdId get() = RdId(-1313780366645171702L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEdtGroupId {
      return RdEdtGroupId()
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEdtGroupId) {
      value.write(ctx, buffer)
    }
  }

  /**
   * Any two instances of exactly this class are equal, and hashCode always returns 0 to stay
   * consistent with that.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false

    other as RdEdtGroupId

    return true
  }

  override fun hashCode(): Int {
    var __r = 0
    return __r
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdEdtGroupId (")
    printer.print(")")
  }

  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
