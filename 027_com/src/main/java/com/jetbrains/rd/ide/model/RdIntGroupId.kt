/*
 * Wraps an integer as one kind of RdCmdGroupId and moves it over the rd protocol as a single int.
 * The companion marshaller reads and writes just that int, with no type tag of its own, so any
 * choice between group id kinds is made outside this marshaller. Equality, hashing and printing
 * all depend on groupId alone, and equals also requires the exact runtime class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdIntGroupId (
    val groupId: Int
) : RdCmdGroupId() {
    //companion
    
    companion object : IMarshaller<RdIntGroupId> {
        override val _type: KClass<RdIntGroupId> = RdIntGroupId::class
        override val id: RdId get() = RdId(-1313666079246154608)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIntGroupId  {
            val groupId = buffer.readInt()
            return RdIntGroupId(groupId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIntGroupId)  {
            buffer.writeInt(value.groupId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because of the exact class check, a subclass instance never equals an RdIntGroupId, even
        // when it holds the same number.
        if (other == null || other::class != this::class) return false
        
        other as RdIntGroupId
        
        if (groupId != other.groupId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For a groupId of 4 this yields 0*31+4 = 4, since Int.hashCode returns the value itself.
        __r = __r*31 + groupId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdIntGroupId (")
        printer.indent {
            print("groupId = "); groupId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
