/*
 * Defines an immutable node of a code-structure tree and the marshaller that moves it across an rd
 * protocol connection as a fixed sequence of fields. The companion object writes each field to an
 * AbstractBuffer in declaration order and reads them back in that same order, so the two methods
 * must change together. Nested values are delegated: filters and the declaration range use their
 * own static marshallers, and the icon goes through the context's polymorphic serializers.
 * Equality, hashing and pretty printing each walk all twelve fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Children are held as a flat list of Ints, not as nested node objects.
 */
data class CodeStructureTreeNode (
    val id: kotlin.Int,
    val children: List<kotlin.Int>,
    val filters: List<Filter>,
    val searchableTexts: List<String>,
    val navigable: Boolean,
    val offset: kotlin.Int,
    val endOffset: kotlin.Int,
    val name: String,
    val shortName: String,
    val icon: IconModel?,
    val declarationRange: RdTextRange?,
    val isFromRelatedFile: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureTreeNode> {
        override val _type: KClass<CodeStructureTreeNode> = CodeStructureTreeNode::class
        /**
         * Fixed identifier for this marshaller, so both ends of the connection must agree on it.
         */
        override val id: RdId get() = RdId(-1601590905497274221)
        
        /**
         * Reads fields in exactly the order write emits them, because the buffer carries no field
         * names. Swapping any two reads would silently misread every later field or fail on a type
         * mismatch.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureTreeNode  {
            val id = buffer.readInt()
            // readList reads a length and then calls the lambda once per element, so an empty list
            // costs only its length.
            val children = buffer.readList { buffer.readInt() }
            val filters = buffer.readList { Filter.read(ctx, buffer) }
            val searchableTexts = buffer.readList { buffer.readString() }
            val navigable = buffer.readBool()
            val offset = buffer.readInt()
            val endOffset = buffer.readInt()
            val name = buffer.readString()
            val shortName = buffer.readString()
            // The nullable wrapper is read first; only when a value is present does
            // readPolymorphic decode the concrete IconModel subtype recorded by writePolymorphic.
            val icon = buffer.readNullable<IconModel> { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) } 
            val declarationRange = buffer.readNullable<RdTextRange> { RdTextRange.read(ctx, buffer) } 
            val isFromRelatedFile = buffer.readBool()
            // Arguments are positional and follow the constructor's declaration order.
            return CodeStructureTreeNode(id, children, filters, searchableTexts, navigable, offset, endOffset, name, shortName, icon, declarationRange, isFromRelatedFile)
        }
        
        /**
         * Emits the fields in the order that read consumes them; a field added here must be added
         * at the same position in read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureTreeNode)  {
            buffer.writeInt(value.id)
            buffer.writeList(value.children) { v -> buffer.writeInt(v) }
            buffer.writeList(value.filters) { v -> Filter.write(ctx, buffer, v) }
            buffer.writeList(value.searchableTexts) { v -> buffer.writeString(v) }
            buffer.writeBool(value.navigable)
            buffer.writeInt(value.offset)
            buffer.writeInt(value.endOffset)
            buffer.writeString(value.name)
            buffer.writeString(value.shortName)
            // The icon is written polymorphically so that its runtime subtype is kept;
            // declarationRange below uses the fixed RdTextRange marshaller instead.
            buffer.writeNullable(value.icon) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeNullable(value.declarationRange) { v -> RdTextRange.write(ctx, buffer, v) }
            buffer.writeBool(value.isFromRelatedFile)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, not merely a subtype.
        if (other == null || other::class != this::class) return false
        
        other as CodeStructureTreeNode
        
        if (id != other.id) return false
        if (children != other.children) return false
        if (filters != other.filters) return false
        if (searchableTexts != other.searchableTexts) return false
        if (navigable != other.navigable) return false
        if (offset != other.offset) return false
        if (endOffset != other.endOffset) return false
        if (name != other.name) return false
        if (shortName != other.shortName) return false
        if (icon != other.icon) return false
        if (declarationRange != other.declarationRange) return false
        if (isFromRelatedFile != other.isFromRelatedFile) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds every field with multiplier 31, with Int overflow wrapping silently. For example,
        // with id 5 the running value is 5 after the first step, then becomes 155 plus the hash of
        // children.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + children.hashCode()
        __r = __r*31 + filters.hashCode()
        __r = __r*31 + searchableTexts.hashCode()
        __r = __r*31 + navigable.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + shortName.hashCode()
        // A null icon or declarationRange contributes 0, which keeps the result consistent with
        // equals.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + if (declarationRange != null) declarationRange.hashCode() else 0
        __r = __r*31 + isFromRelatedFile.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints one field per line inside an indented block, closed by a parenthesis on the outer
        // level.
        printer.println("CodeStructureTreeNode (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("children = "); children.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("searchableTexts = "); searchableTexts.print(printer); println()
            print("navigable = "); navigable.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("name = "); name.print(printer); println()
            print("shortName = "); shortName.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("declarationRange = "); declarationRange.print(printer); println()
            print("isFromRelatedFile = "); isFromRelatedFile.print(printer); println()
        }
        printer.print(")")
    }
}
