/*
 * Base for hint events, holding the mouse event, range marker id and hint index that the shown
 * subclasses write first in this order. When a subtype id has no known class, its companion reads
 * those base fields and keeps the rest of the object's bytes. It then returns both inside
 * DeclarativeHintEvent_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
abstract class DeclarativeHintEvent (
  val mouseEvent: MouseEventModel,
  val rangeMarkerId: Long,
  val hintIndex: Int
) : IPrintable {
  
  companion object : IAbstractDeclaration<DeclarativeHintEvent> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DeclarativeHintEvent  {
      val objectStartPosition = buffer.position
      val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel
      val rangeMarkerId = buffer.readLong()
      val hintIndex = buffer.readInt()
      // the remainder of the object belongs to the unknown subtype
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return DeclarativeHintEvent_Unknown(mouseEvent, rangeMarkerId, hintIndex, unknownId, unknownBytes)
    }
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    super<IPrintable>.print(printer)
  }
}
