/*
 * Holds an Int node, a focus flag and an optional RdDocumentId, and carries them through rd
 * serialization. The companion marshaller writes the fields in the order Int, Boolean, nullable
 * polymorphic id, and read takes them back in that same order, so the two methods must change
 * together. equals and hashCode use the same three fields, and print lists them in an indented
 * block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CodeStructureNavigateTo (
    val node: Int,
    val requestFocus: Boolean,
    val documentId: RdDocumentId?
    ) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureNavigateTo> {
        override val _type: KClass<CodeStructureNavigateTo> = CodeStructureNavigateTo::class
        /**
         * Constant id under which this type's marshaller is known to the rd serializers.
         */
        override val id: RdId get() = RdId(-8049274729900609313)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureNavigateTo  {
            val node = buffer.readInt()
            val requestFocus = buffer.readBool()
            // A nullable value is read as a presence flag followed, when present, by a polymorphic
            // value. That lets readPolymorphic recover the concrete RdDocumentId subtype, and the
            // cast here is what the Suppress on read covers.
            val documentId = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId.Companion) as RdDocumentId }
            return CodeStructureNavigateTo(node, requestFocus, documentId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureNavigateTo)  {
            buffer.writeInt(value.node)
            buffer.writeBool(value.requestFocus)
            // Mirrors the read side: a null documentId writes only the absent flag and nothing
            // more.
            buffer.writeNullable(value.documentId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        
        other as CodeStructureNavigateTo
        
        if (node != other.node) return false
        if (requestFocus != other.requestFocus) return false
        if (documentId != other.documentId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + node.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        // A null documentId contributes 0. For example, node 2, requestFocus false and a null id
        // give ((0*31+2)*31+1237)*31+0 = 40269, since false hashes to 1237 on the JVM.
        __r = __r*31 + if (documentId != null) documentId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeStructureNavigateTo (")
        printer.indent {
            print("node = "); node.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
}
