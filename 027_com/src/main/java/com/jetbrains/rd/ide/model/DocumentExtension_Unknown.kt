/*
 * Holds a DocumentExtension whose type id was not recognized, keeping that id and the payload
 * bytes so the value can be written back unchanged. read always throws, so instances are only ever
 * built by other code. write emits the instance's rdid followed by the stored bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class DocumentExtension_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : DocumentExtension(), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<DocumentExtension_Unknown> {
    override val _type: KClass<DocumentExtension_Unknown> = DocumentExtension_Unknown::class
    override val id: RdId get() = RdId(6194922146264009596)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentExtension_Unknown  {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentExtension_Unknown)  {
      value.rdid.write(buffer)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Only the class name is printed; the id and the bytes are left out.
    printer.println("DocumentExtension_Unknown (")
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): DocumentExtension_Unknown   {
    // The clone refers to the same id and the same byte array as this instance rather than to
    // copies.
    return DocumentExtension_Unknown(unknownId, unknownBytes)
  }
}
