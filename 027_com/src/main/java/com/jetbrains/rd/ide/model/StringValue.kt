/*
 * Wraps one string as a PredefinedValue and carries it across the wire through its companion
 * marshaller, whose payload is that string alone. Equality, hashing and printing all depend only
 * on the wrapped value, so two instances holding equal strings compare and hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class StringValue (
  val value: String
) : PredefinedValue()
{
  
  /**
   * Read and write must stay mirror images: write emits only the string, and read turns that same
   * string back into a new instance.
   */
  companion object : IMarshaller<StringValue> {
    override val _type: KClass<StringValue> = StringValue::class
    override val id: RdId get() = RdId(553957424081113549L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StringValue {
      val value = buffer.readString()
      return StringValue(value)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StringValue)  {
      buffer.writeString(value.value)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The exact class check turns away any other PredefinedValue subtype before the cast below.
    if (other == null || other::class != this::class) return false
    
    other as StringValue
    
    if (value != other.value) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Starting from 0, the result is 0*31 plus the string's hash, which is just value.hashCode();
    // for example "a" gives 97.
    __r = __r*31 + value.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("StringValue (")
    printer.indent {
      print("value = "); value.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Reuses print with a printer set to single-line mode, so toString shows the same fields as
   * print.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
