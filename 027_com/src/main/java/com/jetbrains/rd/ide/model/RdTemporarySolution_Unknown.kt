/*
 * Keeps a temporary solution whose concrete type was not recognized. It holds the known name, path
 * and tag through its base class, plus the unknownId and the bytes that followed the known fields.
 * It is produced by RdTemporarySolution.readUnknownInstance. Its own marshaller only writes: it
 * reproduces the base layout and then appends the raw bytes, so the bytes that were read are
 * passed on unchanged.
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
import kotlin.reflect.KClass

class RdTemporarySolution_Unknown (
    solutionName: String,
    solutionTempDirectory: RdPath,
    tag: String?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdTemporarySolution(solutionName, solutionTempDirectory, tag), IUnknownInstance {
    
    companion object : IMarshaller<RdTemporarySolution_Unknown> {
        override val _type: KClass<RdTemporarySolution_Unknown> = RdTemporarySolution_Unknown::class
        override val id: RdId get() = RdId(-2624652067127135824)
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTemporarySolution_Unknown  {
            // Always throws NotImplementedError; instances come from
            // RdTemporarySolution.readUnknownInstance or a direct constructor call.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTemporarySolution_Unknown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //internals
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        
        rdid.write(buffer)
        
        buffer.writeString(solutionName)
        RdPath.write(ctx, buffer, solutionTempDirectory)
        
        buffer.writeNullable(tag) {
            buffer.writeString(it)
        }
        
        // The bytes are appended without a length prefix, matching how readUnknownInstance takes
        // them as the remainder of the declared size.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTemporarySolution_Unknown (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("solutionTempDirectory = "); solutionTempDirectory.print(printer); println()
            print("tag = "); tag.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The copy passes the same unknownBytes array rather than a copy, so a change to that array
     * shows in both instances.
     */
    override fun deepClone(): RdTemporarySolution_Unknown  {
        return RdTemporarySolution_Unknown(
            solutionName,
            solutionTempDirectory,
            tag,
            unknownId, unknownBytes
        )
    }
}
