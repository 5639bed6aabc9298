/*
 * Represents an icon made of an ordered list of child icon models, with list-based equality,
 * hashing, printing and a binary form. Writing emits the list size as an int, followed by each
 * child written polymorphically. Reading rebuilds the list through readList, using the same
 * per-element polymorphic read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RowIconModel (
    val subNodes: List<IconModel>
) : IconModel() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as RowIconModel

        // List equality depends on order, so two rows holding the same children in a different
        // order are unequal.
        if (subNodes != other.subNodes) return false

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + subNodes.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("RowIconModel (")
        printer.indent {
            print("subNodes = "); subNodes.print(printer); println()
        }
        printer.print(")")
    }

    companion object : IMarshaller<RowIconModel> {
        override val _type: KClass<RowIconModel> = RowIconModel::class
        override val id: RdId get() = RdId(-1303465934798758615)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RowIconModel  {
            val subNodes = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            return RowIconModel(subNodes)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RowIconModel)  {
            // The int count prefix is what readList on the reading side expects before the
            // elements; an empty list writes just a count of 0 and nothing after it.
            buffer.writeInt(value.subNodes.size); value.subNodes.forEach { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }


    }
}
