/*
 * Represents a hint event whose subtype has no matching class here.
 * DeclarativeHintEvent.readUnknownInstance builds it from the base fields and the leftover bytes.
 * Its marshaller only writes: it emits the base fields in the base order, then the kept bytes
 * unchanged, so the subtype's payload passes on as received. read always throws because creation
 * goes through readUnknownInstance instead.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class DeclarativeHintEvent_Unknown (
  mouseEvent: MouseEventModel,
  rangeMarkerId: Long,
  hintIndex: Int,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : DeclarativeHintEvent(mouseEvent, rangeMarkerId, hintIndex), IUnknownInstance {
  
  companion object : IMarshaller<DeclarativeHintEvent_Unknown> {
    override val _type: KClass<DeclarativeHintEvent_Unknown> = DeclarativeHintEvent_Unknown::class
    override val id: RdId get() = RdId(-5098041687823255353)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeclarativeHintEvent_Unknown  {
      // Rebuilding needs the object size and unknown id, which read's parameters do not provide,
      // so this path always fails.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeclarativeHintEvent_Unknown) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
      buffer.writeLong(value.rangeMarkerId)
      buffer.writeInt(value.hintIndex)
      // The raw write adds no length, so the bytes land directly after the base fields, matching
      // how readUnknownInstance consumed them.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as DeclarativeHintEvent_Unknown
    
    if (mouseEvent != other.mouseEvent) return false
    if (rangeMarkerId != other.rangeMarkerId) return false
    if (hintIndex != other.hintIndex) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + mouseEvent.hashCode()
    __r = __r*31 + rangeMarkerId.hashCode()
    __r = __r*31 + hintIndex.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DeclarativeHintEvent_Unknown (")
    printer.indent {
      print("mouseEvent = "); mouseEvent.print(printer); println()
      print("rangeMarkerId = "); rangeMarkerId.print(printer); println()
      print("hintIndex = "); hintIndex.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Single-line form of print, which lists the three base fields.
   */
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
