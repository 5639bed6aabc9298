/*
 * RdUndoMeta is an immutable record of undo metadata: an optional project id, a strict file editor
 * id, a list of undoable actions and an isForcedGlobal flag. Its companion marshaller serializes
 * these four fields in declaration order, and read must mirror that order exactly to stay aligned
 * with the buffer. Nested values are delegated to each type's own companion read and write rather
 * than to the polymorphic serializers. As a data class it gets generated equality and hashing, and
 * print renders every field on its own indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUndoMeta (
    val undoProjectId: RdProjectId?,
    val fileEditorId: RdFileEditorIdStrict,
    val undoableActions: List<RdUndoableAction>,
    val isForcedGlobal: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUndoMeta> {
        override val _type: KClass<RdUndoMeta> = RdUndoMeta::class
        
        override val id: RdId = RdId(17828714738979278)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoMeta {
            // Unlike the editor id in RdUndoGroupId, the project id is read with RdProjectId's own
            // reader, so only that exact type is expected here.
            val undoProjectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            val fileEditorId = RdFileEditorIdStrict.read(ctx, buffer)
            // Each list element is decoded with RdUndoableAction.read, in the same order that
            // write emitted them.
            val undoableActions = buffer.readList { RdUndoableAction.read(ctx, buffer) }
            val isForcedGlobal = buffer.readBool()
            return RdUndoMeta(undoProjectId, fileEditorId, undoableActions, isForcedGlobal)
        }
        
        /**
         * The field order here defines the wire layout that read depends on, so any reordering or
         * insertion must be applied to both methods together.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoMeta)  {
            buffer.writeNullable(value.undoProjectId) { RdProjectId.write(ctx, buffer, it) }
            RdFileEditorIdStrict.write(ctx, buffer, value.fileEditorId)
            buffer.writeList(value.undoableActions) { v -> RdUndoableAction.write(ctx, buffer, v) }
            buffer.writeBool(value.isForcedGlobal)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUndoMeta (")
        printer.indent {
            print("undoProjectId = "); undoProjectId.print(printer); println()
            print("fileEditorId = "); fileEditorId.print(printer); println()
            // The list is rendered through the print extension, which delegates the element
            // formatting to the printer.
            print("undoableActions = "); undoableActions.print(printer); println()
            print("isForcedGlobal = "); isForcedGlobal.print(printer); println()
        }
        printer.print(")")
    }
}
