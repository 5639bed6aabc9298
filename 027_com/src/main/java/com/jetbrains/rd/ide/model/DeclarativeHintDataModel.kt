/*
 * Wraps a raw byte array for transfer, with a companion marshaller that writes and reads it as a
 * single byte array field. Arrays compare by reference, so equals and hashCode are overridden to
 * use the array contents. Two models holding equal bytes in distinct arrays are therefore equal
 * and hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
data class DeclarativeHintDataModel (
  val data: ByteArray
) : IPrintable {
  
  companion object : IMarshaller<DeclarativeHintDataModel> {
    override val _type: KClass<DeclarativeHintDataModel> = DeclarativeHintDataModel::class
    override val id: RdId get() = RdId(3943911143596399585)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeclarativeHintDataModel  {
      val data = buffer.readByteArray()
      val res = DeclarativeHintDataModel(data)
      return res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeclarativeHintDataModel) {
      buffer.writeByteArray(value.data)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as DeclarativeHintDataModel
    
    // contentEquals compares element by element, so two empty arrays count as equal.
    if (!(data contentEquals other.data)) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Starting from 0, the result is 0*31 plus the content hash, which is just the array's
    // contentHashCode.
    __r = __r*31 + data.contentHashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DeclarativeHintDataModel (")
    printer.indent {
      print("data = "); data.print(printer); println()
    }
    printer.print(")")
  }
}
