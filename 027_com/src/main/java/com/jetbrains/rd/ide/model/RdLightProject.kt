/*
 * Describes a solution by a project id string, as one kind of RdSolutionDescription, for the rd
 * protocol. Unlike plain value types, it carries an rd entity id. Write emits value.rdid before
 * the string, and read restores that id onto the new object through withId, so both sides refer to
 * the same entity. deepClone copies only the string and does not carry the original's id over.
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

class RdLightProject (
    val kernelProjectId: String
) : RdSolutionDescription() {
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLightProject (")
        printer.indent {
            print("kernelProjectId = "); kernelProjectId.print(printer); println()
        }
        printer.print(")")
    }
    
    //companion
    
    companion object : IMarshaller<RdLightProject> {
        override val _type: KClass<RdLightProject> = RdLightProject::class
        override val id: RdId get() = RdId(-7982693396307820696)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLightProject  {
            // The entity id is read before the string because write puts value.rdid ahead of it.
            val _id = RdId.read(buffer)
            val kernelProjectId = buffer.readString()
            return RdLightProject(kernelProjectId).withId(_id) as RdLightProject
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLightProject)  {
            value.rdid.write(buffer)
            buffer.writeString(value.kernelProjectId)
        }
    }
    
    
    override fun deepClone(): RdLightProject   {
        return RdLightProject(
            kernelProjectId
        )
    }
}
