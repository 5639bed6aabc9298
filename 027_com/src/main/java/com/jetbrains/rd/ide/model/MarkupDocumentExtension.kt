package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Document extension under which a document's markup is bound; it carries no state of its own.
 */
class MarkupDocumentExtension : DocumentExtension() {
  //region Marshaller
  companion object : IMarshaller<MarkupDocumentExtension> {
    override val _type: KClass<MarkupDocumentExtension> = MarkupDocumentExtension::class

    override val id: RdId get() = RdId(9059264897876535945)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupDocumentExtension {
      val _id = RdId.read(buffer)
      return MarkupDocumentExtension().withId(_id) as MarkupDocumentExtension
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupDocumentExtension) {
      value.rdid.write(buffer)
    }
  }
  //endregion

  //region Printable
  override fun print(printer: PrettyPrinter)  {
    printer.print("MarkupDocumentExtension ()")
  }
  //endregion

  //region deepClone
  override fun deepClone(): MarkupDocumentExtension   {
    return MarkupDocumentExtension()
  }
  //endregion
}
