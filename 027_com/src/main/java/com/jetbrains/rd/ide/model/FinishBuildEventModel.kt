/*
 * Holds a build result kind on top of the build event fields that it passes up to BuildEventModel,
 * and moves all of them over the rd protocol through its companion marshaller. The companion's
 * read and write must walk the fields in the same order. On the wire, buildResult goes last, after
 * the inherited buildId, id, parentId, eventTime and message, even though it is the first
 * constructor argument. Equality, hashing and pretty printing all cover these six fields, and
 * toString reuses the printed form.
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

class FinishBuildEventModel (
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
    
    companion object : IMarshaller<FinishBuildEventModel> {
        override val _type: KClass<FinishBuildEventModel> = FinishBuildEventModel::class
        /**
         * The getter builds a new RdId from the same constant on every access, so this marshaller
         * always reports one fixed id.
         */
        override val id: RdId get() = RdId(7357256389190702679L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FinishBuildEventModel  {
            // Fields are read in exactly the order write emits them; reordering one side without
            // the other misaligns every later value in the buffer.
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // parentId is optional, so it goes through readNullable, whose encoding has to mirror
            // writeNullable in write.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            // The enum is the final value in the stream, matching the last writeEnum call below.
            val buildResult = buffer.readEnum<BuildResultKindModel>()
            return FinishBuildEventModel(buildResult, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FinishBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            buffer.writeEnum(value.buildResult)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means an instance never equals a
        // FinishEventModel or any subclass, even when all six fields match.
        if (other == null || other::class != this::class) return false
        
        other as FinishBuildEventModel
        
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
        // A null parentId adds 0 to the 31-multiplier fold; a Long hashes as its high and low 32
        // bits XORed, so a parentId of 5L adds 5.
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FinishBuildEventModel (")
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
     * Lets print fill a printer set to single-line mode and returns the resulting text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
