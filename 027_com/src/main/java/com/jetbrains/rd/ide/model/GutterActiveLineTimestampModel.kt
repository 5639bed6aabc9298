/*
 * Wraps a single Int, activeLine, as an ActionTimestampModel value and gives it its own
 * marshaller, value equality, hashing and printing. The wire form is only that Int, written by
 * writeInt and read back by readInt, with no per-instance id. read and write must therefore stay
 * symmetric for that one field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GutterActiveLineTimestampModel (
  val activeLine: Int
) : ActionTimestampModel()
{
  //companion
  
  companion object : IMarshaller<GutterActiveLineTimestampModel> {
    override val _type: KClass<GutterActiveLineTimestampModel> = GutterActiveLineTimestampModel::class
    /**
     * A new RdId around the same constant is built on each access.
     */
    override val id: RdId get() = RdId(6407521127586821019L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GutterActiveLineTimestampModel  {
      val activeLine = buffer.readInt()
      return GutterActiveLineTimestampModel(activeLine)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GutterActiveLineTimestampModel)  {
      buffer.writeInt(value.activeLine)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The class must match exactly, so an instance of a subclass never compares equal to this
    // model.
    if (other?.javaClass != javaClass) return false
    
    other as GutterActiveLineTimestampModel
    
    if (activeLine != other.activeLine) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + activeLine.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GutterActiveLineTimestampModel (")
    printer.indent {
      print("activeLine = "); activeLine.print(printer); println()
    }
    printer.print(")")
  }
  //toString: single-line pretty print
  override fun toString() = PrettyPrinter().singleLine().also { printer ->
    print(printer)
  }.toString()
}
