/*
 * Pairs a patch item id, held in the base RdPatchItemVersion, with an RdCmdVersion. The
 * companion's read decodes the id polymorphically and then the version. The private write emits
 * them in the same order, even though the constructor takes version first. Equality and hashing
 * cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("unused", "EmptyRange")
class RdCmdItemVersion (
    val version: RdCmdVersion,
    id: RdPatchItemId

) : RdPatchItemVersion(
id
){
    //companion
    
    companion object : IMarshaller<RdCmdItemVersion> {
        @Suppress("HasPlatformType")
        override val _type = RdCmdItemVersion::class
        
        @Suppress("UNUSED_PARAMETER")
        override val id: RdId get() = RdId(7129227997266052528L)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCmdItemVersion {
            // The id comes first on the wire, although it is the constructor's second parameter.
            val id = ctx.serializers.readPolymorphic(ctx, buffer, RdPatchItemId) as RdPatchItemId
            val version = RdCmdVersion.read(ctx, buffer)
            // The arguments are reordered here to fit the constructor's (version, id) order.
            return RdCmdItemVersion(version, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCmdItemVersion) {
            value.write(ctx, buffer)
        }
        
    
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The order must match read: id, then version. Swapping them would decode each field as
        // the other.
        ctx.serializers.writePolymorphic(ctx, buffer, id)
        RdCmdVersion.write(ctx, buffer, version);
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rules out subclasses as well as other types.
        if (other?.javaClass != javaClass) return false
        other as RdCmdItemVersion
        
        if (version != other.version) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // For version hash v and id hash i, the result is (0*31+v)*31+i = 31v+i.
        __r = __r*31 + version.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCmdItemVersion (")
        printer.indent {
            // Prints version before id, which is the constructor's order and not the wire order.
            print("version = "); version.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
