/*
 * Stands in for an RdRemoteProject subtype that the reader did not recognize, keeping its type id
 * and the unparsed trailing bytes so the object can still be passed on. Instances come only from
 * RdRemoteProject.readUnknownInstance, because the marshaller's read always throws. Writing goes
 * from the companion to the private write. It emits the id, the project name and the saved bytes
 * in the same order the reader consumed them, so a round trip reproduces the layout. Printing and
 * cloning cover only the known projectName property.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdRemoteProject_Unknown internal constructor(
    _projectName: RdOptionalProperty<String>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdRemoteProject(_projectName), IUnknownInstance {
    
    companion object : IMarshaller<RdRemoteProject_Unknown> {
        override val _type: KClass<RdRemoteProject_Unknown> = RdRemoteProject_Unknown::class
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(7319249187181977401)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRemoteProject_Unknown  {
            // Rebuilding an unknown instance needs the object size and the unknown id, which only
            // the enclosing polymorphic reader supplies.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRemoteProject_Unknown)  {
            value.write(ctx, buffer)
        }
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The field order must match readUnknownInstance, which reads id and then projectName
        // before taking the remainder.
        rdid.write(buffer)
        RdOptionalProperty.write(ctx, buffer, _projectName)
        // No length is written here: the reader gets the byte count from the object size.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    private constructor(unknownId: RdId, unknownBytes: ByteArray) : this(
        RdOptionalProperty(FrameworkMarshallers.String),
        unknownId, unknownBytes
    )
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRemoteProject_Unknown (")
        printer.indent {
            print("projectName = "); _projectName.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun deepClone(): RdRemoteProject_Unknown  {
        // The property is cloned deeply, but the clone receives the same unknownBytes array
        // reference as this instance.
        return RdRemoteProject_Unknown(_projectName.deepClonePolymorphic(), unknownId, unknownBytes)
    }
}
