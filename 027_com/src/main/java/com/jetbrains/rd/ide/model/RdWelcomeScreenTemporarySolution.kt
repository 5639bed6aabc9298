/*
 * Marshals a temporary-solution record, whose fields live in the RdTemporarySolution base, to and
 * from a binary buffer and pretty-prints it. The companion's read and the private write must agree
 * on field order: id, solutionName, solutionTempDirectory, then an optional tag. Writing goes
 * through the companion, which hands off to the instance, and read reattaches the decoded id to
 * the new object.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdWelcomeScreenTemporarySolution(
    solutionName: String,
    solutionTempDirectory: RdPath,
    tag: String?
) : RdTemporarySolution(solutionName, solutionTempDirectory, tag)  {
    companion object : IMarshaller<RdWelcomeScreenTemporarySolution> {
        override val _type: KClass<RdWelcomeScreenTemporarySolution> = RdWelcomeScreenTemporarySolution::class

        override val id: RdId get() = RdId(546146841475608865)

        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdWelcomeScreenTemporarySolution  {
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val solutionTempDirectory = RdPath.read(ctx, buffer)
            // A false flag means no tag follows; writeNullable in write puts this flag ahead of
            // the string, so the two sides must stay paired.
            val tag = if (buffer.readBoolean()) buffer.readString() else null
            val res = RdWelcomeScreenTemporarySolution(solutionName, solutionTempDirectory, tag)
            // Without withId the rebuilt object would not carry the id read above.
            res.withId(_id)
            return res
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdWelcomeScreenTemporarySolution)  {
            value.write(ctx, buffer)
        }
    }

    /**
     * Builds a new instance from the three field values through the constructor alone.
     */
    override fun deepClone(): RdWelcomeScreenTemporarySolution   {
        return RdWelcomeScreenTemporarySolution(
            solutionName,
            solutionTempDirectory,
            tag
        )
    }

    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        buffer.writeString(solutionName)
        RdPath.write(ctx, buffer, solutionTempDirectory)
        buffer.writeNullable(tag) { buffer.writeString(it) }
    }



    override fun print(printer: PrettyPrinter)  {
        printer.println("RdWelcomeScreenTemporarySolution (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("solutionTempDirectory = "); solutionTempDirectory.print(printer); println()
            print("tag = "); tag.print(printer); println()
        }
        printer.print(")")
    }
}
