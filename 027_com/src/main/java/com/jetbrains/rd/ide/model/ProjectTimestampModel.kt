/*
 * Carries one project id as a timestamp payload and moves it through an rd buffer. The companion
 * marshaller reads the id to build a new instance, and writes by handing off to the instance's
 * private write, so the read and write sides must keep the same field order. Equality, hashing and
 * printing all depend on projectId alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ProjectTimestampModel (
    val projectId: RdProjectId
) : ActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<ProjectTimestampModel> {
        override val _type: KClass<ProjectTimestampModel> = ProjectTimestampModel::class
        
        /**
         * A constant id that identifies this type to the serializers; it is rebuilt on each get
         * and must match on both ends.
         */
        override val id: RdId get() = RdId(924359751623999705)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProjectTimestampModel  {
            val projectId = RdProjectId.read(ctx, buffer)
            return ProjectTimestampModel(projectId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProjectTimestampModel)  {
            // Delegates to the private instance write; the fields written there must mirror the
            // order that read expects.
            value.write(ctx, buffer)
        }
        
        
    } //companion
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        RdProjectId.write(ctx, buffer, projectId)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of a subclass never equals this
        // one.
        if (other == null || other::class != this::class) return false
        
        other as ProjectTimestampModel
        
        if (projectId != other.projectId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is 0*31 + hash, which is just projectId's hash.
        __r = __r*31 + projectId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProjectTimestampModel (")
        printer.indent {
            print("projectId = "); projectId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Prints on a single line through print, so toString shows the same fields as the multi-line
     * form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
