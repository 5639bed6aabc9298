/*
 * Holds one patch as four lists: changes and features of patch items, and the item versions
 * expected before the patch and reached after it. The companion marshaller writes and reads the
 * lists in one fixed order, and sends each element polymorphically so every item keeps its
 * concrete subtype on the wire. Equality, hashing and pretty printing each cover all four lists in
 * that same order.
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

data class RdPatch (
    val changes: List<RdPatchItem>,
    val features: List<RdPatchItem>,
    val expectedItemVersions: List<RdPatchItemVersion>,
    val updatedItemVersions: List<RdPatchItemVersion>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdPatch> {
        override val _type: KClass<RdPatch> = RdPatch::class
        override val id: RdId = RdId(598454771107L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatch {
            // Lists carry no field tags, so the read order must match the write order exactly;
            // swapping two lines would silently put items into the wrong field. The RdPatchItem
            // companion passed as the third argument is the abstract declaration the serializers
            // are given for this element type.
            val changes = buffer.readList { ctx.serializers.readPolymorphic<RdPatchItem>(ctx, buffer, RdPatchItem) }
            val features = buffer.readList { ctx.serializers.readPolymorphic<RdPatchItem>(ctx, buffer, RdPatchItem) }
            val expectedItemVersions = buffer.readList { ctx.serializers.readPolymorphic<RdPatchItemVersion>(ctx, buffer, RdPatchItemVersion) }
            val updatedItemVersions = buffer.readList { ctx.serializers.readPolymorphic<RdPatchItemVersion>(ctx, buffer, RdPatchItemVersion) }
            return RdPatch(changes, features, expectedItemVersions, updatedItemVersions)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatch)  {
            // writePolymorphic writes each element through the serializers together with its type
            // identity; it mirrors readPolymorphic on the read side.
            buffer.writeList(value.changes) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeList(value.features) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeList(value.expectedItemVersions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeList(value.updatedItemVersions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes rather than using an is check means an instance of another class
        // is never equal, even with the same lists.
        if (other == null || this::class != other::class) return false
        
        other as RdPatch
        
        if (changes != other.changes) return false
        if (features != other.features) return false
        if (expectedItemVersions != other.expectedItemVersions) return false
        if (updatedItemVersions != other.updatedItemVersions) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Each list hashes by content and the results are folded with a factor of 31; for example,
        // with hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 = 30817.
        var __r = changes.hashCode()
        __r = __r*31 + features.hashCode()
        __r = __r*31 + expectedItemVersions.hashCode()
        __r = __r*31 + updatedItemVersions.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatch (")
        // Inside the indented block each field is printed as name = value on its own line, and the
        // closing parenthesis is printed afterwards at the outer indentation.
        printer.indent {
            print("changes = "); changes.print(printer); println()
            print("features = "); features.print(printer); println()
            print("expectedItemVersions = "); expectedItemVersions.print(printer); println()
            print("updatedItemVersions = "); updatedItemVersions.print(printer); println()
        }
        printer.print(")")
    }
}
