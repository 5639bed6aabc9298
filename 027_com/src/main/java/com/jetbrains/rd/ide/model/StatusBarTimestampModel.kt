/*
 * Describes a status-bar timestamp as an ActionTimestampModel subtype with one optional
 * RdFileEditorId. Its companion marshaller writes a presence boolean and, only when that is true,
 * the editor id. The reader checks the same flag to decide between reading an id and returning
 * null. Equality and hashing look only at fileEditorId, and toString reuses print on a single-line
 * printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class StatusBarTimestampModel (
    val fileEditorId: RdFileEditorId?
) : ActionTimestampModel() {
    //companion
    
    companion object : IMarshaller<StatusBarTimestampModel> {
        override val _type: KClass<StatusBarTimestampModel> = StatusBarTimestampModel::class
        
        /**
         * The reading side needs this same fixed type id to pick this marshaller.
         */
        override val id: RdId get() = RdId(-7726950693490340031)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StatusBarTimestampModel  {
            // When the flag is false, nothing more is read and the field is null. For example,
            // writing a model with a null id emits only a false boolean, and reading that back
            // gives a model with a null id.
            val fileEditorId = if (buffer.readBoolean()) RdFileEditorId.read(ctx, buffer) else null
            return StatusBarTimestampModel(fileEditorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StatusBarTimestampModel)  {
            val fileEditorId = value.fileEditorId
            // The flag has to come before the editor id so that read knows whether the id bytes
            // follow.
            if (fileEditorId == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                RdFileEditorId.write(ctx, buffer, fileEditorId)
            }
        }
        
        
    }
    
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the runtime class must match exactly, an instance of another
        // ActionTimestampModel subclass is never equal even if its data matches.
        if (other == null || other::class != this::class) return false
        
        other as StatusBarTimestampModel
        
        if (fileEditorId != other.fileEditorId) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0 gives 0 * 31 plus the field hash, so a null id hashes to 0 and a present
        // id hashes to that id's own hash.
        __r = __r*31 + if (fileEditorId != null) fileEditorId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StatusBarTimestampModel (")
        printer.indent {
            print("fileEditorId = "); fileEditorId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // The print output is rendered into a printer set to singleLine and returned as the
        // string.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
