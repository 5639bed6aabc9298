/*
 * Holds a request to run an action in a given editor, together with an optional speculative patch
 * and the action timestamps, and moves it across the rd wire through its companion marshaller. The
 * companion's read decodes actionId, editorId, speculativePatch and timestampSetModel in that
 * order, and the private write emits them in the same order. equals, hashCode and print cover the
 * same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCallEditorActionRequest (
    val actionId: String,
    val editorId: TextControlId,
    val speculativePatch: RdPatch?,
    val timestampSetModel: ActionTimestampSetModel
) : RdRequest()  {
    companion object : IMarshaller<RdCallEditorActionRequest> {
        override val _type: KClass<RdCallEditorActionRequest> = RdCallEditorActionRequest::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(-447809756482270103L)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallEditorActionRequest  {
            val actionId = buffer.readString()
            // editorId is decoded polymorphically through ctx.serializers, so the data decides
            // which concrete TextControlId subtype is built; this matches the writePolymorphic
            // call in write.
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId)
            // speculativePatch may be absent. This readNullable pairs with the writeNullable on
            // the write side, and the order of these four reads must stay in step with write.
            val speculativePatch = buffer.readNullable { RdPatch.read(ctx, buffer) }
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            return RdCallEditorActionRequest(actionId, editorId, speculativePatch, timestampSetModel)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallEditorActionRequest)  {
            value.write(ctx, buffer)
        }

    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(actionId)
        ctx.serializers.writePolymorphic(ctx, buffer, editorId)
        buffer.writeNullable(speculativePatch) { RdPatch.write(ctx, buffer, it) }
        ActionTimestampSetModel.write(ctx, buffer, timestampSetModel)
    }

    //equality trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparison uses the exact class, so a subclass instance with the same four fields is
        // still unequal.
        if (other == null || other::class != this::class) return false

        other as RdCallEditorActionRequest

        if (actionId != other.actionId) return false
        if (editorId != other.editorId) return false
        if (speculativePatch != other.speculativePatch) return false
        if (timestampSetModel != other.timestampSetModel) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + editorId.hashCode()
        // A null speculativePatch adds 0. With field hashes a, b, 0 and d, the steps give a, then
        // 31a+b, then 961a+31b, then 29791a+961b+d, with Int overflow wrapping.
        __r = __r*31 + (speculativePatch?.hashCode() ?: 0)
        __r = __r*31 + timestampSetModel.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallEditorActionRequest (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("speculativePatch = "); speculativePatch.print(printer); println()
            print("timestampSetModel = "); timestampSetModel.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
