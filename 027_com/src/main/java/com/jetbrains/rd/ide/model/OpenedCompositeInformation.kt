/*
 * Holds a name, a creation stack trace string and an optional composite id as a value that can be
 * sent through an rd serialization buffer. The companion object is its marshaller: write puts the
 * two strings and then the nullable id into the buffer, and read takes them back in that same
 * order, so the two methods must change together. Equality, hashing and pretty printing all cover
 * the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class OpenedCompositeInformation (
    val name: String,
    val creationStackTrace: String,
    val compositeId: RdFileEditorCompositeId?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OpenedCompositeInformation> {
        override val _type: KClass<OpenedCompositeInformation> = OpenedCompositeInformation::class
        /**
         * A new RdId is built from the same constant on every access, so the id never varies
         * between calls.
         */
        override val id: RdId get() = RdId(-862494718648571743)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OpenedCompositeInformation  {
            val name = buffer.readString()
            val creationStackTrace = buffer.readString()
            // Pairs with writeNullable in write; RdFileEditorCompositeId.read is called with the
            // same context only when a value was written, otherwise compositeId becomes null.
            val compositeId = buffer.readNullable { RdFileEditorCompositeId.read(ctx, buffer) }
            return OpenedCompositeInformation(name, creationStackTrace, compositeId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OpenedCompositeInformation)  {
            buffer.writeString(value.name)
            buffer.writeString(value.creationStackTrace)
            buffer.writeNullable(value.compositeId) { v -> RdFileEditorCompositeId.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rejects null and any object of a different class, even a
        // subclass, before the cast below.
        if (other?.javaClass != javaClass) return false
        
        other as OpenedCompositeInformation
        
        if (name != other.name) return false
        if (creationStackTrace != other.creationStackTrace) return false
        if (compositeId != other.compositeId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + creationStackTrace.hashCode()
        // A null id adds 0, so with name hash a and trace hash b the result is
        // ((0*31+a)*31+b)*31+0.
        __r = __r*31 + if (compositeId != null) compositeId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OpenedCompositeInformation (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("creationStackTrace = "); creationStackTrace.print(printer); println()
            print("compositeId = "); compositeId.print(printer); println()
        }
        printer.print(")")
    }
}
