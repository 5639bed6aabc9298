/*
 * Describes an editor change that asks for focus at a file location, pairing an
 * RdOpenFileDescriptor with the editorId inherited from RdEditorChange. The companion marshaller
 * puts editorId on the wire first, polymorphically so that its concrete subtype is restored, and
 * then the descriptor. read consumes the fields in that same order. Equality and hashing use both
 * fields and require the exact same class. print and toString render the same fields as indented
 * or single-line text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdRequestFocusRequest (
    val descriptor: RdOpenFileDescriptor,
    editorId: TextControlId
) : RdEditorChange(
    editorId
) {
    
    companion object : IMarshaller<RdRequestFocusRequest> {
        override val _type: KClass<RdRequestFocusRequest> = RdRequestFocusRequest::class
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-6061670878149313311)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRequestFocusRequest  {
            // The read order must mirror write: editorId first, then descriptor.
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId.Companion) as TextControlId
            val descriptor = RdOpenFileDescriptor.read(ctx, buffer)
            // Constructor arguments run descriptor-first, unlike the wire order, so they are
            // passed by position in this order.
            return RdRequestFocusRequest(descriptor, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRequestFocusRequest)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
            RdOpenFileDescriptor.write(ctx, buffer, value.descriptor)
        }
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing javaClass rather than using is means an instance of a subclass never equals an
        // instance of this class.
        if (other == null || other.javaClass != javaClass) return false
        
        other as RdRequestFocusRequest
        
        if (descriptor != other.descriptor) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        // For example, a descriptor hash of 5 and an editorId hash of 7 give (0*31+5)*31+7 = 162.
        __r = __r*31 + descriptor.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRequestFocusRequest (")
        printer.indent {
            print("descriptor = "); descriptor.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The single-line printer turns the indented print output into one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
