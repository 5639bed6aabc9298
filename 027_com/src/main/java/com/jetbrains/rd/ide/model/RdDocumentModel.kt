/*
 * Declares a document model whose text controls and extensions are registered as bindable
 * children, and reads instances of it whose concrete type this side does not recognize. The
 * companion's readUnknownInstance reads the known fields in a fixed order and keeps whatever bytes
 * remain in the object as an opaque array. It then hands everything to RdDocumentModel_Unknown,
 * whose write emits the same sequence so the object can be sent back unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap

abstract class RdDocumentModel (
    protected val _textControls: RdMap<TextControlId, TextControlModel>,
    val extensions: kotlin.collections.List<DocumentExtension>,
    val creationSide: CreationSide,
    val isWriteThreadOnly: Boolean = true,
    val uniqueId: String
) : RdBindableBase() {
    /**
     * Exposes the same map instance as _textControls, typed as its mutable viewable interface.
     */
    val textControls: IMutableViewableMap<TextControlId, TextControlModel> get() = _textControls
    init {
        // Both children are registered under their field names as bindable children of this model.
        bindableChildren.add("textControls" to _textControls)
        bindableChildren.add("extensions" to extensions)
    }
    
    companion object : IAbstractDeclaration<RdDocumentModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDocumentModel  {
            // Remembered so that the leftover length can be worked out after the known fields are
            // read.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _textControls = RdMap.read(ctx, buffer, AbstractPolymorphic(TextControlId), AbstractPolymorphic(TextControlModel))
            val _extensions = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, DocumentExtension) }
            val _creationSide = buffer.readEnum<CreationSide>()
            val _isWriteThreadOnly = buffer.readBool()
            val _uniqueId = buffer.readString()
            // the rest of the object's bytes belong to fields this side doesn't know
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdDocumentModel_Unknown(_textControls, _extensions, _creationSide, _isWriteThreadOnly, _uniqueId, unknownId, unknownBytes).withId(_id)
        }
        
        
    }
}
