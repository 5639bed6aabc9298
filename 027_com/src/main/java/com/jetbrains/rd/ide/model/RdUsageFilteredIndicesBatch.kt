/*
 * Carries one batch of int indices together with a lastProcessedIndex value as an immutable,
 * printable record. The companion marshaller writes the indices with writeList and then the single
 * int, and read consumes them in that order, so changing either side alone breaks the stream.
 * Neither method uses the serialization context.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUsageFilteredIndicesBatch (
    val indices: List<Int>,
    val lastProcessedIndex: Int
) : IPrintable {
    
    companion object : IMarshaller<RdUsageFilteredIndicesBatch> {
        override val _type: KClass<RdUsageFilteredIndicesBatch> = RdUsageFilteredIndicesBatch::class
        override val id: RdId get() = RdId(1679399325681805478)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageFilteredIndicesBatch  {
            // The lambda reads one int per element, mirroring the per-element writeInt in write; a
            // list written with no elements reads back as an empty list.
            val indices = buffer.readList { buffer.readInt()}
            val lastProcessedIndex = buffer.readInt()
            return RdUsageFilteredIndicesBatch(indices, lastProcessedIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageFilteredIndicesBatch)  {
            buffer.writeList(value.indices) { v -> buffer.writeInt(v)}
            // Written after the list, so a reader reaches it only once every index has been
            // consumed.
            buffer.writeInt(value.lastProcessedIndex)
        }
        
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageFilteredIndicesBatch (")
        printer.indent {
            print("indices = "); indices.print(printer); println()
            print("lastProcessedIndex = "); lastProcessedIndex.print(printer); println()
        }
        printer.print(")")
    }
}
