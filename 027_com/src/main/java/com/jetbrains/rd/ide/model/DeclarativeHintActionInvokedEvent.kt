/*
 * Carries a hint "action invoked" event. It adds a byte node index to the mouse event, range
 * marker id and hint index inherited from DeclarativeHintEvent, and its companion marshaller moves
 * it across the protocol. write emits the polymorphic mouse event first, then the long marker id,
 * the int hint index and finally the byte node index. read takes them back in exactly that order,
 * so the two methods must change together. equals, hashCode and print each cover all four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class DeclarativeHintActionInvokedEvent (
  val nodeIndex: Byte,
  mouseEvent: MouseEventModel,
  rangeMarkerId: Long,
  hintIndex: Int
) : DeclarativeHintEvent(mouseEvent, rangeMarkerId, hintIndex)
 {
  
  /**
   * Ties this class to a fixed RdId that identifies it on the wire, together with its KClass.
   */
  companion object : IMarshaller<DeclarativeHintActionInvokedEvent> {
    override val _type: KClass<DeclarativeHintActionInvokedEvent> = DeclarativeHintActionInvokedEvent::class
    override val id: RdId get() = RdId(-1783600281202392990)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeclarativeHintActionInvokedEvent  {
      val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel
      val rangeMarkerId = buffer.readLong()
      val hintIndex = buffer.readInt()
      // nodeIndex is read last to match write, even though it is the first constructor argument.
      val nodeIndex = buffer.readByte()
      val res = DeclarativeHintActionInvokedEvent(nodeIndex, mouseEvent, rangeMarkerId, hintIndex)
      return res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeclarativeHintActionInvokedEvent) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
      buffer.writeLong(value.rangeMarkerId)
      buffer.writeInt(value.hintIndex)
      buffer.writeByte(value.nodeIndex)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requiring the exact same class, rather than an is check, keeps an instance of any other
    // class from ever equalling this one.
    if (other == null || other::class != this::class) return false
    
    other as DeclarativeHintActionInvokedEvent
    
    if (nodeIndex != other.nodeIndex) return false
    if (mouseEvent != other.mouseEvent) return false
    if (rangeMarkerId != other.rangeMarkerId) return false
    if (hintIndex != other.hintIndex) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    // Folds the four fields with multiplier 31 from a start of 0, in the same field order that
    // equals checks.
    var __r = 0
    __r = __r*31 + nodeIndex.hashCode()
    __r = __r*31 + mouseEvent.hashCode()
    __r = __r*31 + rangeMarkerId.hashCode()
    __r = __r*31 + hintIndex.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DeclarativeHintActionInvokedEvent (")
    printer.indent {
      print("nodeIndex = "); nodeIndex.print(printer); println()
      print("mouseEvent = "); mouseEvent.print(printer); println()
      print("rangeMarkerId = "); rangeMarkerId.print(printer); println()
      print("hintIndex = "); hintIndex.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Renders the print output on a single line.
   */
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
