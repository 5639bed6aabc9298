/*
 * Holds a document model whose concrete type was not recognized while reading, together with its
 * type id and the trailing bytes that could not be interpreted. The marshaller only writes.
 * Reading goes through RdDocumentModel's readUnknownInstance, and write emits the known fields in
 * the order that method reads them, then appends the raw bytes so the object is forwarded intact.
 * The secondary constructor supplies an empty text-control map. deepClone copies the bindable
 * parts and carries over the id and the byte array.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class RdDocumentModel_Unknown (
    _textControls: RdMap<TextControlId, TextControlModel>,
    extensions: kotlin.collections.List<DocumentExtension>,
    creationSide: CreationSide,
    isWriteThreadOnly: Boolean = true,
    uniqueId: String,
    override val unknownId: RdId,
    val unknownBytes : ByteArray
) : RdDocumentModel(_textControls, extensions, creationSide, isWriteThreadOnly, uniqueId), IUnknownInstance {
    
    companion object : IMarshaller<RdDocumentModel_Unknown> {
        override val _type = RdDocumentModel_Unknown::class
        override val id = RdId(3897225525225969428L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentModel_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentModel_Unknown) {value.write(ctx, buffer)}
        
        
    }
    
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // This order must match readUnknownInstance field for field, or the reader would take each
        // value from the wrong position.
        rdid.write(buffer)
        RdMap.write(ctx, buffer, _textControls)
        buffer.writeList(extensions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        buffer.writeEnum(creationSide)
        buffer.writeBool(isWriteThreadOnly)
        buffer.writeString(uniqueId)
        // Written without a length prefix, because the reader derives the length from the object
        // size.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    constructor(
        extensions: kotlin.collections.List<DocumentExtension>,
        creationSide: CreationSide,
        isWriteThreadOnly: Boolean = true,
        uniqueId: String,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        RdMap<TextControlId, TextControlModel>(AbstractPolymorphic(TextControlId), AbstractPolymorphic(TextControlModel)),
        extensions,
        creationSide,
        isWriteThreadOnly,
        uniqueId,
        unknownId,
        unknownBytes
    )
    
    /**
     * Prints only the known fields and leaves out unknownId and unknownBytes.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentModel_Unknown (")
        printer.indent {
            print("textControls = "); _textControls.print(printer); println()
            print("extensions = "); extensions.print(printer); println()
            print("creationSide = "); creationSide.print(printer); println()
            print("isWriteThreadOnly = "); isWriteThreadOnly.print(printer); println()
            print("uniqueId = "); uniqueId.print(printer); println()
        }
        printer.print(")")
    }
    override fun deepClone(): RdDocumentModel_Unknown   {
        return RdDocumentModel_Unknown(
            _textControls.deepClonePolymorphic(),
            extensions.deepClonePolymorphic(),
            creationSide,
            isWriteThreadOnly,
            uniqueId,
            unknownId,
            unknownBytes
        )
    }
}
