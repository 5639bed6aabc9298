/*
 * Holds a caret state snapshot whose concrete subtype is not recognized on this side. It keeps the
 * known base fields state and editorId, plus the unknownId and the remaining payload as raw bytes.
 * The companion's write hands off to the private write, which emits the base fields and then the
 * raw tail. Reading through the companion always throws, so instances must be built directly with
 * their bytes already captured. Equality, hashing and printing look only at state and editorId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("unused", "EmptyRange")
class RdCaretStateSnapshotBase_Unknown (
    state: RdCaretState,
    editorId: TextControlId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray

) : RdCaretStateSnapshotBase(
state,
editorId
), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdCaretStateSnapshotBase_Unknown> {
        @Suppress("HasPlatformType")
        override val _type = RdCaretStateSnapshotBase_Unknown::class
        
        @Suppress("UNUSED_PARAMETER")
        override val id: RdId get() = RdId(1355243177517927315L)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretStateSnapshotBase_Unknown {
            // Always throws NotImplementedError, so this marshaller can write instances but never
            // produce them.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretStateSnapshotBase_Unknown) {
            // Hands off to the instance's private write so that the field order is defined in one
            // place.
            value.write(ctx, buffer)
        }
        
    
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The order state, then editorId, then raw bytes must match how the payload is read back,
        // or every later field would be misaligned.
        RdCaretState.write(ctx, buffer, state)
        // Written polymorphically, so the concrete subtype of editorId travels with its value.
        ctx.serializers.writePolymorphic(ctx, buffer, editorId)
        // The captured tail is appended as-is after the known fields, reproducing the bytes as
        // they were received.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rules out subclasses and any other type, not just null.
        if (other?.javaClass != javaClass) return false
        other as RdCaretStateSnapshotBase_Unknown
        
        // Only state and editorId are compared, so unknownId and unknownBytes have no effect on
        // equality.
        if (state != other.state) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Folds the same two fields as equals with a multiplier of 31, keeping hashCode consistent
        // with equality.
        __r = __r*31 + state.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCaretStateSnapshotBase_Unknown (")
        printer.indent {
            print("state = "); state.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders the output of print on a single line.
     */
    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
