/*
 * Stands in for an RdIntentionPreviewInfo subtype that could not be matched, holding its id and
 * raw bytes so the value can still be written out. Its marshaller never builds instances from a
 * buffer, because read always throws; objects come only from the constructor. Equality and hashing
 * ignore both fields.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Fallback for unknown (unmatched) subclasses in polymorphic hierarchy
 */
class RdIntentionPreviewInfo_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : RdIntentionPreviewInfo(), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<RdIntentionPreviewInfo_Unknown> {
    override val _type: KClass<RdIntentionPreviewInfo_Unknown> = RdIntentionPreviewInfo_Unknown::class
    override val id: RdId get() = RdId(-7032378873918147014L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIntentionPreviewInfo_Unknown {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIntentionPreviewInfo_Unknown)  {
      // Only the stored bytes are written, with no id or other framing added here, so the output
      // is exactly what the instance holds.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Neither unknownId nor unknownBytes is compared, so any two instances of this class are
    // equal; hashCode returning 0 for every instance keeps the pair consistent.
    if (other == null || other::class != this::class) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdIntentionPreviewInfo_Unknown (")
    printer.print(")")
  }
  override fun toString(): String {
    // The single-line printer makes toString return the print output on one line: the class name
    // and empty parentheses, with no field values.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
