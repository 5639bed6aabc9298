/*
 * Identifies an editor composite by file, client, index and project, and carries it across the
 * protocol through its companion marshaller. read and write walk the four fields in one fixed
 * order: the polymorphic file id, the client string, the index int, then the project id. The two
 * methods must change together, or the peer misreads every field after the first change. Equality
 * and hash both cover all four fields, so two composites match only when every part matches.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An editor composite: the file it shows (any RdFileId subtype, written polymorphically), the client it is opened for,
 * its index among that client's composites of the file, and the project.
 */
class RdFileEditorCompositeId (
    val fileId: RdFileId,
    val clientId: kotlin.String,
    val index: kotlin.Int,
    val projectId: RdProjectId
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileEditorCompositeId> {
        override val _type: KClass<RdFileEditorCompositeId> = RdFileEditorCompositeId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileEditorCompositeId  {
            // Read polymorphically to mirror writePolymorphic in write, since fileId may be any
            // RdFileId subtype.
            val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId)
            val clientId = buffer.readString()
            val index = buffer.readInt()
            // The project id goes through RdProjectId's own marshaller rather than
            // polymorphically, so only that declared type is expected at this point in the stream.
            val projectId = RdProjectId.read(ctx, buffer)
            return RdFileEditorCompositeId(fileId, clientId, index, projectId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorCompositeId)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeString(value.clientId)
            buffer.writeInt(value.index)
            RdProjectId.write(ctx, buffer, value.projectId)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileEditorCompositeId
        
        if (fileId != other.fileId) return false
        if (clientId != other.clientId) return false
        if (index != other.index) return false
        if (projectId != other.projectId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // This is the usual 31-multiplier fold in field order. With field hashes 1, 2, 3 and 4 it
        // gives 0*31+1=1, then 1*31+2=33, then 33*31+3=1026, then 1026*31+4=31810. Large values
        // wrap silently on Int overflow.
        __r = __r*31 + fileId.hashCode()
        __r = __r*31 + clientId.hashCode()
        __r = __r*31 + index.hashCode()
        __r = __r*31 + projectId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileEditorCompositeId (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("clientId = "); clientId.print(printer); println()
            print("index = "); index.print(printer); println()
            print("projectId = "); projectId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so the string form follows any change made to
     * print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
