/*
 * Carries a build result kind alongside the common build event fields from BuildEventModel, with
 * the same field set and wire layout as FinishBuildEventModel but its own marshaller id. The
 * companion's write emits buildId, id, parentId, eventTime, message and then buildResult, and read
 * rebuilds the object in that same sequence. equals, hashCode and print each walk the six fields,
 * and toString flattens the print output onto one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FinishEventModel (
    val buildResult: BuildResultKindModel,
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
    
    companion object : IMarshaller<FinishEventModel> {
        override val _type: KClass<FinishEventModel> = FinishEventModel::class
        /**
         * A fresh RdId is built from this constant on each access; it is the only thing in the
         * marshaller that differs in kind from FinishBuildEventModel's.
         */
        override val id: RdId get() = RdId(-6031257320464649259L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FinishEventModel  {
            // Read order must stay in step with write, value for value; the stream carries no
            // field names to recover from a mismatch.
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // Optional parentId is decoded through readNullable, so it has to be encoded with
            // writeNullable on the other side.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val buildResult = buffer.readEnum<BuildResultKindModel>()
            return FinishEventModel(buildResult, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FinishEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            // The lambda runs only for a non-null parentId.
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            buffer.writeEnum(value.buildResult)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact-class check keeps a FinishBuildEventModel with identical fields from comparing
        // equal to this type.
        if (other == null || other::class != this::class) return false
        
        other as FinishEventModel
        
        if (buildResult != other.buildResult) return false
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
        __r = __r*31 + buildResult.hashCode()
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        // Null parentId contributes 0; otherwise the Long hash folds in like the other fields.
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FinishEventModel (")
        printer.indent {
            print("buildResult = "); buildResult.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Output is the print layout rendered by a single-line printer.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
