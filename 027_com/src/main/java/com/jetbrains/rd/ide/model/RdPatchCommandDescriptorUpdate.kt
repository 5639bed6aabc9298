/*
 * Describes an update to a patch command, carrying its name and an optional command group id. The
 * companion marshaller writes the name and then the nullable group id, and read consumes them in
 * that same order. The group id passes through the context's polymorphic serializers, so its
 * concrete subtype is restored on read. Equality, hashing and printing use the same two fields.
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

class RdPatchCommandDescriptorUpdate (
    val name: String,
    val groupId: RdCommandGroupId?
) : RdPatchCommandDescriptorBase()
{
    //companion
    
    companion object : IMarshaller<RdPatchCommandDescriptorUpdate> {
        override val _type: KClass<RdPatchCommandDescriptorUpdate> = RdPatchCommandDescriptorUpdate::class
        /**
         * This is the fixed identifier reported by this marshaller; a new RdId is built on each
         * access.
         */
        override val id: RdId get() = RdId(-7327068463008143008)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCommandDescriptorUpdate  {
            // The name must come first, because write emits it before the group id.
            val name = buffer.readString()
            // A presence marker is read first, and the polymorphic group id is read only when that
            // marker is set; otherwise groupId is null.
            val groupId = buffer.readNullable { ctx.serializers.readPolymorphic<RdCommandGroupId>(ctx, buffer, RdCommandGroupId) }
            return RdPatchCommandDescriptorUpdate(name, groupId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCommandDescriptorUpdate)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.groupId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime class must match exactly, so a start descriptor with the same name and group
        // never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as RdPatchCommandDescriptorUpdate
        
        if (name != other.name) return false
        if (groupId != other.groupId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Null group ids add 0, so for a null group the hash is name.hashCode()*31.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (groupId != null) groupId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchCommandDescriptorUpdate (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("groupId = "); groupId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The printer's single-line mode turns the indented print output into one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
