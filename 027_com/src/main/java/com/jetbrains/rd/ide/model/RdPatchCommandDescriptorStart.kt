/*
 * Describes the start of a patch command as an immutable value holding a name, an optional project
 * id, an optional command group id and a navigatable flag. The companion marshaller writes these
 * fields to a buffer in that order, and read consumes them in the same order. Both sides must
 * change together, or the stream falls out of step. Equality, hashing and pretty printing cover
 * the same four fields.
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

class RdPatchCommandDescriptorStart (
    val name: String,
    val projectId: RdProjectId?,
    val groupId: RdCommandGroupId?,
    val isNavigatable: Boolean
) : RdPatchCommandDescriptorBase()
{
    //companion
    
    companion object : IMarshaller<RdPatchCommandDescriptorStart> {
        override val _type: KClass<RdPatchCommandDescriptorStart> = RdPatchCommandDescriptorStart::class
        /**
         * The getter builds a new RdId with the same fixed value on each access; this is the
         * identifier the marshaller reports for the type.
         */
        override val id: RdId get() = RdId(953755473688945899)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCommandDescriptorStart  {
            // This order of reads mirrors the order of writes in write below; swapping any two
            // lines on only one side misparses every later field.
            val name = buffer.readString()
            // writeNullable puts a presence marker before each nullable field, and this block runs
            // only when the marker says a value follows; otherwise projectId stays null.
            val projectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            // The group id goes through the context's registered serializers, which pick the
            // concrete subtype from what writePolymorphic stored.
            val groupId = buffer.readNullable { ctx.serializers.readPolymorphic<RdCommandGroupId>(ctx, buffer, RdCommandGroupId) }
            val isNavigatable = buffer.readBool()
            return RdPatchCommandDescriptorStart(name, projectId, groupId, isNavigatable)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCommandDescriptorStart)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.projectId) { RdProjectId.write(ctx, buffer, it) }
            buffer.writeNullable(value.groupId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.isNavigatable)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so a descriptor of another subtype with the same
        // name is unequal.
        if (other == null || other::class != this::class) return false
        
        other as RdPatchCommandDescriptorStart
        
        if (name != other.name) return false
        if (projectId != other.projectId) return false
        if (groupId != other.groupId) return false
        if (isNavigatable != other.isNavigatable) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded with multiplier 31, null ids add 0, and Int arithmetic wraps on
        // overflow. With both ids null and isNavigatable true, the result is name.hashCode()*29791
        // + 1231.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (projectId != null) projectId.hashCode() else 0
        __r = __r*31 + if (groupId != null) groupId.hashCode() else 0
        __r = __r*31 + isNavigatable.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchCommandDescriptorStart (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("projectId = "); projectId.print(printer); println()
            print("groupId = "); groupId.print(printer); println()
            print("isNavigatable = "); isNavigatable.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Single-line mode flattens the indented output of print into one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
