/*
 * Holds a build event whose concrete type this side does not recognise: the five known
 * BuildEventModel fields, plus the type id and the remaining payload kept as unknownId and
 * unknownBytes. The companion marshaller can only write such values. It delegates to the private
 * write, which emits the known fields and then replays the stored bytes. Equality, hashing and
 * printing look only at the five known fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.printToString
import kotlin.reflect.KClass

class BuildEventModel_Unknown (
                                                  buildId: Long,
                                                  id: Long,
                                                  parentId: Long?,
                                                  eventTime: Long,
                                                  message: String,
                                                  override val unknownId: RdId,
                                                  val unknownBytes: ByteArray

) : BuildEventModel(buildId, id, parentId, eventTime, message), IUnknownInstance {
    companion object : IMarshaller<BuildEventModel_Unknown> {
        override val _type: KClass<BuildEventModel_Unknown> = BuildEventModel_Unknown::class
    
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildEventModel_Unknown {
            // Reading always throws, so instances must be built directly with the constructor and
            // never through this marshaller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildEventModel_Unknown) {
            value.write(ctx, buffer)
        }
        
       override val id get() = RdId(-7335900131135034859)
    }
    /**
     * The field order here fixes the byte layout. unknownBytes go last, so changing the order or
     * the set of fields shifts where the preserved bytes land.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeLong(buildId)
        buffer.writeLong(id)
        // writeNullable covers the null case, and the lambda writes parentId as a long only when
        // it is present.
        buffer.writeNullable(parentId) {
            buffer.writeLong(it)
        }
        buffer.writeLong(eventTime)
        buffer.writeString(message)
        
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps this type from equalling a base or sibling instance with
        // the same fields. unknownId and unknownBytes are not compared, so two values that differ
        // only in those are equal.
        if (other == null || other::class != this::class) return false
        
        other as BuildEventModel_Unknown
        
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        // A null parentId contributes 0 here, because hashCode on a null Kotlin reference returns
        // 0.
        __r = __r*31 + parentId.hashCode()
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("BuildEventModel_Unknown (")
        printer.indent {
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = printToString()
}
