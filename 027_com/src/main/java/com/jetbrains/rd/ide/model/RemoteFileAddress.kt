/*
 * Identifies a file by a name, a UUID and the SplitIde side it came from, and marshals these three
 * fields in that order with no id prefix. The companion's write delegates to the private instance
 * write, and read must mirror that order. equals and hashCode cover all three fields, and print
 * shows each on an indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readGuid
import com.jetbrains.rd.framework.writeGuid
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.UUID
import kotlin.reflect.KClass

data class RemoteFileAddress (
    val name: String,
    val uuid: UUID,
    val origin: SplitIde
) : IPrintable {

    companion object : IMarshaller<RemoteFileAddress> {
        override val _type: KClass<RemoteFileAddress> = RemoteFileAddress::class

        override val id: RdId get() = RdId(-3121530032753521953)

        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteFileAddress  {
            val name = buffer.readString()
            // The UUID comes back through readGuid, which pairs with writeGuid in write.
            val uuid = buffer.readGuid()
            // rejects ordinals outside SplitIde's range with IllegalArgumentException
            val origin = buffer.readEnum<SplitIde>()
            return RemoteFileAddress(name, uuid, origin)
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteFileAddress)  {
            value.write(ctx, buffer)
        }
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false
        other as RemoteFileAddress
        if (name != other.name) return false
        if (uuid != other.uuid) return false
        if (origin != other.origin) return false
        return true
    }
    /**
     * origin contributes the enum constant's identity hash, so the result can differ between JVM
     * runs even for equal field values.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + uuid.hashCode()
        __r = __r*31 + origin.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteFileAddress (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("uuid = "); uuid.print(printer); println()
            print("origin = "); origin.print(printer); println()
        }
        printer.print(")")
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(name)
        buffer.writeGuid(uuid)
        // The enum goes out as its ordinal, so reordering SplitIde's constants changes which
        // constant a stored or remote value decodes to.
        buffer.writeInt(origin.ordinal)
    }

}
