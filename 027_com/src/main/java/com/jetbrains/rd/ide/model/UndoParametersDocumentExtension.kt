/*
 * Carries one flag of a document over the protocol and back. The companion writes the object's id
 * and then the flag, and read takes them in that same order to rebuild the object under the sent
 * id. print renders the flag inside a named, indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Document extension telling the client how the host undoes the document's changes: whether undo is disabled for it.
 */
class UndoParametersDocumentExtension (
  val isUndoDisabled: Boolean
) : DocumentExtension() {
  //region Marshaller
  companion object : IMarshaller<UndoParametersDocumentExtension> {
    override val _type: KClass<UndoParametersDocumentExtension> = UndoParametersDocumentExtension::class

    override val id: RdId get() = RdId(5761235287788363395)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): UndoParametersDocumentExtension {
      // The id is read first because write puts value.rdid before the flag, and reading the flag
      // first would misread the bytes.
      val _id = RdId.read(buffer)
      val isUndoDisabled = buffer.readBool()
      // withId puts the sent id on the new object, and the cast narrows the result back to this
      // class.
      return UndoParametersDocumentExtension(isUndoDisabled).withId(_id) as UndoParametersDocumentExtension
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: UndoParametersDocumentExtension) {
      value.rdid.write(buffer)
      buffer.writeBool(value.isUndoDisabled)
    }
  }
  //endregion

  //region Printable
  override fun print(printer: PrettyPrinter)  {
    printer.println("UndoParametersDocumentExtension (")
    printer.indent {
      print("isUndoDisabled = "); isUndoDisabled.print(printer); println()
    }
    printer.print(")")
  }
  //endregion

  //region deepClone
  override fun deepClone(): UndoParametersDocumentExtension   {
    // The clone gets only the flag, not the id that read attaches.
    return UndoParametersDocumentExtension(isUndoDisabled)
  }
  //endregion
}
