/*
 * Carries a temporary solution description (a name, a temp directory path and an optional tag) and
 * serializes it in a fixed order: the object's RdId, the name string, the path, then a presence
 * flag and the tag. read and write must keep that order in step. When the incoming type id is not
 * recognized, readUnknownInstance decodes the same known fields and keeps the rest of the object's
 * declared size as raw bytes in an RdTemporarySolution_Unknown. Both readers restore the RdId with
 * withId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class RdTemporarySolution (
    val solutionName: String,
    val solutionTempDirectory: RdPath,
    val tag: String?
) : RdSolutionDescription() {
    //companion
    
    companion object : IMarshaller<RdTemporarySolution>, IAbstractDeclaration<RdTemporarySolution> {
        override val _type: KClass<RdTemporarySolution> = RdTemporarySolution::class
        override val id: RdId get() = RdId(8873411383723039685)
        
        /**
         * size is the object's total byte length counted from where reading starts, so the known
         * fields are read first and whatever follows them within that length counts as unknown.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdTemporarySolution  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val solutionTempDirectory = RdPath.read(ctx, buffer)
            // The boolean is the presence flag written by writeNullable in write; false means the
            // tag was null and no string follows.
            val tag = if (buffer.readBoolean()) buffer.readString() else null
            // everything left of this object's declared size is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdTemporarySolution_Unknown(solutionName, solutionTempDirectory, tag, unknownId, unknownBytes).withId(_id)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTemporarySolution  {
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val solutionTempDirectory = RdPath.read(ctx, buffer)
            val tag = if (buffer.readBoolean()) buffer.readString() else null
            return RdTemporarySolution(solutionName, solutionTempDirectory, tag).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTemporarySolution)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    open override fun deepClone(): RdTemporarySolution  {
        return RdTemporarySolution(
            solutionName,
            solutionTempDirectory,
            tag
        )
    }
    //internals
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The RdId goes first because both read and readUnknownInstance read it before any field.
        rdid.write(buffer)
        buffer.writeString(solutionName)
        RdPath.write(ctx, buffer, solutionTempDirectory)
        
        buffer.writeNullable(tag) {
            buffer.writeString(it)
        }
        
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTemporarySolution (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("solutionTempDirectory = "); solutionTempDirectory.print(printer); println()
            print("tag = "); tag.print(printer); println()
        }
        printer.print(")")
    }
}
