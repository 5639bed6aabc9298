/*
 * RdUndoGroupId is an undo command-group key made of an optional text editor id and a boolean
 * isUndo flag, and it extends RdCmdGroupId. Its companion marshaller writes the nullable editor id
 * polymorphically and then the flag, and read must consume them in that same order. Equality and
 * hashing use both fields, and toString reuses the pretty printer in single-line mode.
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
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdUndoGroupId (
    val textEditorId: TextControlId?,
    val isUndo: Boolean
) : RdCmdGroupId()
 {
    //companion
    
    companion object : IMarshaller<RdUndoGroupId> {
        override val _type: KClass<RdUndoGroupId> = RdUndoGroupId::class
        
        override val id: RdId = RdId(-3820337353602080879)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoGroupId {
            // The editor id is read polymorphically, so the concrete TextControlId subtype written
            // by the other side is restored rather than only the base type.
            val textEditorId = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, TextControlId.Companion) as TextControlId }
            val isUndo = buffer.readBool()
            return RdUndoGroupId(textEditorId, isUndo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoGroupId)  {
            // writeNullable records whether a value is present before the polymorphic payload, and
            // the lambda runs only when textEditorId is non-null.
            buffer.writeNullable(value.textEditorId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.isUndo)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes means an instance of any other RdCmdGroupId subclass is
        // never equal to this one, even with matching fields.
        if (javaClass != other?.javaClass) return false
        
        other as RdUndoGroupId
        
        if (textEditorId != other.textEditorId) return false
        if (isUndo != other.isUndo) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = textEditorId?.hashCode() ?: 0
        // Worked example: with a null textEditorId and isUndo true, the result is 0*31 + 1231 =
        // 1231, so null editors still hash apart by flag.
        __r = __r*31 + isUndo.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUndoGroupId (")
        printer.indent {
            print("textEditorId = "); textEditorId.print(printer); println()
            print("isUndo = "); isUndo.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
