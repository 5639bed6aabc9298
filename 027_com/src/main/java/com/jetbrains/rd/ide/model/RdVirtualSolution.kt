/*
 * Describes a virtual solution by its name, its directory and a list of project file paths, as an
 * RdSolutionDescription. The companion marshaller reads the object id first, then the name, the
 * directory and the path list. This is the same order in which the private write emits them. print
 * and deepClone cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdVirtualSolution (
    val solutionName: String,
    val solutionDirectory: RdPath,
    val projectFilePaths: List<RdPath>
) : RdSolutionDescription()   {
    
    companion object : com.jetbrains.rd.framework.IMarshaller<RdVirtualSolution> {
        override val _type: KClass<RdVirtualSolution> = RdVirtualSolution::class
        /**
         * This is the type id under which the marshaller is registered for this description.
         */
        override val id: RdId = RdId(-196377666159583937)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): RdVirtualSolution  {
            // The id is read before any field because write emits rdid first. It is reapplied with
            // withId once the object is built.
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val solutionDirectory = RdPath.read(ctx, buffer)
            // Each element is read with RdPath.read until the list's stored count is reached. A
            // count of zero gives an empty list.
            val projectFilePaths = buffer.readList { RdPath.read(ctx, buffer) }
            return RdVirtualSolution(solutionName, solutionDirectory, projectFilePaths).withId(_id) as RdVirtualSolution
        }
        
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: RdVirtualSolution)  {
            value.write(ctx, buffer)
        }
        
        
    }
    /**
     * The order here must match read exactly: id, name, directory, then the path list.
     */
    private fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer)  {
        rdid.write(buffer)
        buffer.writeString(solutionName)
        RdPath.write(ctx, buffer, solutionDirectory)
        // The list is written together with its element count, so read knows how many RdPath
        // values follow.
        buffer.writeList(projectFilePaths) { v -> RdPath.write(ctx, buffer, v) }
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdVirtualSolution (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("solutionDirectory = "); solutionDirectory.print(printer); println()
            print("projectFilePaths = "); projectFilePaths.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The new instance reuses the same name, solutionDirectory and projectFilePaths references,
     * and it does not carry over the id.
     */
    override fun deepClone(): RdVirtualSolution   {
        return RdVirtualSolution(
            solutionName,
            solutionDirectory,
            projectFilePaths
        )
    }
    
}
