/*
 * CompletionList holds the completion items, the filter kinds and the prefix-handling rule
 * strings, and its companion marshaller moves the whole value through an rd protocol buffer. write
 * emits the three lists in a fixed order (items, then filters, then rules), and read consumes them
 * in that same order, so the two methods must always change together. Rule strings pass through
 * the serialization context's interning under the "Protocol" key. print renders each field on its
 * own indented line.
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
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class CompletionList (
    val items: List<CompletionItem>,
    val filters: List<FilterKindInfo>,
    val prefixHandlingRules: List<String>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionList> {
        override val _type: KClass<CompletionList> = CompletionList::class
        
        override val id: RdId get() = RdId(4197631035009427853L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionList  {
            val items = buffer.readList { CompletionItem.read(ctx, buffer) }
            val filters = buffer.readList { FilterKindInfo.read(ctx, buffer) }
            // Each rule is read through the context's "Protocol" intern root to match
            // writeInterned in write, and the lambda gives the raw string read.
            val prefixHandlingRules = buffer.readList { ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() } }
            return CompletionList(items, filters, prefixHandlingRules)
        }
        
        /**
         * The list order here must match read exactly, or every later field would be decoded from
         * the wrong bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionList)  {
            buffer.writeList(value.items) { v -> CompletionItem.write(ctx, buffer, v) }
            buffer.writeList(value.filters) { v -> FilterKindInfo.write(ctx, buffer, v) }
            // The interned value handed to the lambda is what reaches the buffer as a plain
            // string.
            buffer.writeList(value.prefixHandlingRules) { v -> ctx.writeInterned(buffer, v, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) } }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CompletionList (")
        printer.indent {
            print("items = "); items.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("prefixHandlingRules = "); prefixHandlingRules.print(printer); println()
        }
        printer.print(")")
    }
}
