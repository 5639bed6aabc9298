/*
 * Holds one user-data item as an owner tag, a key name and an opaque byte payload. Its companion
 * marshaller writes and reads these three fields over an rd buffer in a fixed order. Equality and
 * hashing compare the payload by content rather than by array reference, so two separately decoded
 * copies of the same entry count as equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DiffUserDataEntry (
    val owner: com.jetbrains.rd.ide.model.DiffUserDataOwner,
    val keyName: kotlin.String,
    val serializedValue: kotlin.ByteArray
) : IPrintable {
    
    /**
     * The companion is the marshaller under a fixed RdId; read must take fields in exactly the
     * order write emits them (owner, keyName, serializedValue), or later fields would be decoded
     * from the wrong bytes.
     */
    companion object : IMarshaller<DiffUserDataEntry> {
        override val _type: KClass<DiffUserDataEntry> = DiffUserDataEntry::class
        override val id: RdId get() = RdId(-296065779979827323L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffUserDataEntry  {
            val owner = buffer.readEnum<com.jetbrains.rd.ide.model.DiffUserDataOwner>()
            val keyName = buffer.readString()
            val serializedValue = buffer.readByteArray()
            return DiffUserDataEntry(owner, keyName, serializedValue)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffUserDataEntry)  {
            buffer.writeEnum(value.owner)
            buffer.writeString(value.keyName)
            buffer.writeByteArray(value.serializedValue)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison rather than an is-check keeps equality symmetric with any
        // subclass instance.
        if (other == null || other::class != this::class) return false
        
        other as DiffUserDataEntry
        
        if (owner != other.owner) return false
        if (keyName != other.keyName) return false
        // Arrays compare by reference under ==, so contentEquals is what makes equal byte contents
        // match.
        if (!(serializedValue contentEquals other.serializedValue)) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + owner.hashCode()
        __r = __r*31 + keyName.hashCode()
        // contentHashCode matches the content-based equals, so equal entries land in the same hash
        // bucket.
        __r = __r*31 + serializedValue.contentHashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffUserDataEntry (")
        printer.indent {
            print("owner = "); owner.print(printer); println()
            print("keyName = "); keyName.print(printer); println()
            print("serializedValue = "); serializedValue.print(printer); println()
        }
        printer.print(")")
    }
}
