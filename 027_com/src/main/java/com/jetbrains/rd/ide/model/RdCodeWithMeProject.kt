/*
 * Holds five strings as an RdSolutionDescription and moves them over the protocol. The companion
 * marshaller writes the object's rdid first and then the five strings in declaration order. Read
 * consumes them in that same order and reattaches the id with withId, so any change to field order
 * must be made in both methods. Print renders each field on its own indented line, and deepClone
 * builds a fresh instance from the same strings.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCodeWithMeProject (
    val projectName: String,
    val hostUserName: String,
    val kernelProjectId: String,
    val hostProjectBasePath: String,
    val hostProjectIdentityPath: String
) : RdSolutionDescription(
) {
    //companion
    
    companion object : IMarshaller<RdCodeWithMeProject> {
        override val _type: KClass<RdCodeWithMeProject> = RdCodeWithMeProject::class
        override val id: RdId get() = RdId(8347921413164556329L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCodeWithMeProject  {
            // The id comes first on the wire because write emits value.rdid before any field.
            val _id = RdId.read(buffer)
            val projectName = buffer.readString()
            val hostUserName = buffer.readString()
            val kernelProjectId = buffer.readString()
            val hostProjectBasePath = buffer.readString()
            val hostProjectIdentityPath = buffer.readString()
            // withId attaches the id read at the start, so the rebuilt object keeps the rdid it
            // was written with.
            return RdCodeWithMeProject(projectName, hostUserName, kernelProjectId, hostProjectBasePath, hostProjectIdentityPath).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCodeWithMeProject)  {
            value.rdid.write(buffer)
            buffer.writeString(value.projectName)
            buffer.writeString(value.hostUserName)
            buffer.writeString(value.kernelProjectId)
            buffer.writeString(value.hostProjectBasePath)
            buffer.writeString(value.hostProjectIdentityPath)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCodeWithMeProject (")
        printer.indent {
            print("projectName = "); projectName.print(printer); println()
            print("hostUserName = "); hostUserName.print(printer); println()
            print("kernelProjectId = "); kernelProjectId.print(printer); println()
            print("hostProjectBasePath = "); hostProjectBasePath.print(printer); println()
            print("hostProjectIdentityPath = "); hostProjectIdentityPath.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdCodeWithMeProject   {
        // Strings are immutable, so passing the same references gives an independent copy; withId
        // is not called here, so the clone is not given this object's rdid.
        return RdCodeWithMeProject(
            projectName,
            hostUserName,
            kernelProjectId,
            hostProjectBasePath,
            hostProjectIdentityPath
        )
    }
}
