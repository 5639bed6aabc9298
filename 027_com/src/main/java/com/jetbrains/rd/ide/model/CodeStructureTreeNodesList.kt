/*
 * Holds one code-structure snapshot (its structure type, an optional document timestamp and the
 * tree nodes) and moves it over the rd protocol. The companion marshaller writes these fields in a
 * fixed order and reads them back in that same order. It hands the timestamp and each node to
 * their own marshallers. Equality, hashing and pretty printing all cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CodeStructureTreeNodesList (
    val structureType: StructureType,
    val documentTimestamp: StructureTimestamp?,
    val treeNodes: List<CodeStructureTreeNode>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureTreeNodesList> {
        override val _type: KClass<CodeStructureTreeNodesList> = CodeStructureTreeNodesList::class
        
        @Suppress("UNREACHABLE_CODE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureTreeNodesList  {
            // Read order must match write order: enum, nullable timestamp, then node list. Any
            // change in either method misaligns every later field in the buffer.
            val structureType = buffer.readEnum<StructureType>()
            // A null timestamp comes back as null through the nullable wrapper, mirroring
            // writeNullable below.
            val documentTimestamp = buffer.readNullable { StructureTimestamp.read(ctx, buffer) }
            val treeNodes = buffer.readList { CodeStructureTreeNode.read(ctx, buffer) }
            return CodeStructureTreeNodesList(structureType, documentTimestamp, treeNodes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureTreeNodesList)  {
            // The enum goes over the wire as its ordinal int, so a constant with ordinal 2 is
            // written as 2 and readEnum maps it back. Reordering StructureType constants therefore
            // changes what existing values mean.
            buffer.writeInt(value.structureType.ordinal)
            buffer.writeNullable(value.documentTimestamp) { StructureTimestamp.write(ctx, buffer, it) }
            buffer.writeList(value.treeNodes) { v -> CodeStructureTreeNode.write(ctx, buffer, v) }
        }
        
        
        /**
         * Fixed identifier for this type in serialization. Both peers must agree on it.
         */
        override val id: RdId get() = RdId(-1573403899259429122)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CodeStructureTreeNodesList
        
        if (structureType != other.structureType) return false
        if (documentTimestamp != other.documentTimestamp) return false
        if (treeNodes != other.treeNodes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + structureType.hashCode()
        // A null timestamp contributes 0, so for type hash a and list hash c the result is (a*31 +
        // 0)*31 + c.
        __r = __r*31 + if (documentTimestamp != null) documentTimestamp.hashCode() else 0
        __r = __r*31 + treeNodes.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeStructureTreeNodesList (")
        printer.indent {
            print("structureType = "); structureType.print(printer); println()
            print("documentTimestamp = "); documentTimestamp.print(printer); println()
            print("treeNodes = "); treeNodes.print(printer); println()
        }
        printer.print(")")
    }
}
