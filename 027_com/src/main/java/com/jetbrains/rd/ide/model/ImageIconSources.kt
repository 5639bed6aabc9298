/*
 * Carries an icon's identity, its original path and a list of IconSource entries across the rd
 * protocol. The companion marshaller writes a Long, then the path through the context's intern
 * table under the "Protocol" key, then the list, with each element handed to IconSource. read
 * consumes these in the same order. Only identity decides equality and hashing, while printing
 * shows all three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImageIconSources (
    val identity: kotlin.Long,
    val originalPath: kotlin.String,
    val sources: List<IconSource>
) : IPrintable {
    
    /**
     * Serializer registered for this type. Both peers must agree on this fixed RdId and on the
     * field order, or values cannot be matched or read back.
     */
    companion object : IMarshaller<ImageIconSources> {
        override val _type: KClass<ImageIconSources> = ImageIconSources::class
        override val id: RdId get() = RdId(-6300072160010988841)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconSources {
            val identity = buffer.readLong()
            // The same "Protocol" key used in write must be passed here so the interned path is
            // looked up in the matching table.
            val originalPath = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            val sources = buffer.readList { IconSource.read(ctx, buffer) }
            return ImageIconSources(identity, originalPath, sources)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconSources)  {
            buffer.writeLong(value.identity)
            ctx.writeInterned(buffer, value.originalPath, "Protocol") { _, _, v -> buffer.writeString(v) }
            buffer.writeList(value.sources) { v -> IconSource.write(ctx, buffer, v) }
        }
        
        
    }
    /**
     * Only identity is compared, so two values with the same identity but different originalPath
     * or sources are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImageIconSources
        
        if (identity != other.identity) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // The hash folds just identity, which keeps it consistent with equals. For example,
        // identity 5L gives 0*31 + 5 = 5.
        __r = __r*31 + identity.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("ImageIconSources (")
        printer.indent {
            print("identity = "); identity.print(printer); println()
            print("originalPath = "); originalPath.print(printer); println()
            print("sources = "); sources.print(printer); println()
        }
        printer.print(")")
    }
}
