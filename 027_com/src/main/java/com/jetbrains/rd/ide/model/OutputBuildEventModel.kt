/*
 * Represents one line of build output, flagged as standard output or not, on top of the shared
 * build-event fields, and converts it to and from an rd buffer. The companion marshaller's read
 * pulls the six fields in a fixed order and builds the object. Its write hands off to the private
 * instance write, which emits that same order, so the two must be changed together. Equality,
 * hashing and pretty printing cover all six fields, and toString reuses the pretty print on a
 * single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class OutputBuildEventModel (
    val stdOut: Boolean,
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel(
    buildId,
    id,
    parentId,
    eventTime,
    message
)
 {
    //companion
    
    companion object : IMarshaller<OutputBuildEventModel> {
        override val _type: KClass<OutputBuildEventModel> = OutputBuildEventModel::class
        /**
         * A new RdId is built from the same constant on each access; this value tags the type in
         * the serialized stream, so both ends must agree on it.
         */
        override val id: RdId get() = RdId(-6274059061788172247L)
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OutputBuildEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // readNullable first consumes a presence flag and reads the long only when one is
            // present, mirroring writeNullable in the instance write.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            // stdOut is read last even though it is the first constructor argument, because the
            // instance write emits it after the inherited fields.
            val stdOut_ = buffer.readBool()
            return OutputBuildEventModel(stdOut_, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OutputBuildEventModel)  {
            // Serialization is delegated to the instance so that field ordering lives in one
            // private method next to the properties.
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    // Field order here must match the order used by read
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeLong(buildId)
        buffer.writeLong(id)
        buffer.writeNullable(parentId) { buffer.writeLong(it) }
        buffer.writeLong(eventTime)
        buffer.writeString(message)
        buffer.writeBool(stdOut)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact runtime class comparison means an instance never equals a BuildEventModel or any
        // other subclass, even with identical field values.
        if (other == null || other::class != this::class) return false
        
        other as OutputBuildEventModel
        
        if (stdOut != other.stdOut) return false
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + stdOut.hashCode()
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        // A null parentId contributes 0, which keeps hashing consistent with equals, since equals
        // treats two null parents as equal.
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OutputBuildEventModel (")
        printer.indent {
            print("stdOut = "); stdOut.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * The singleLine printer collapses the indented print output into one line of text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
