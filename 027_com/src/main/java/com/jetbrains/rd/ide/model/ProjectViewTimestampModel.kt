/*
 * Carries a pane id and the ids of the selected nodes as an upgradable timestamp payload, and
 * moves them through an rd buffer. The companion read takes the pane id string first and then the
 * list of Ints. The private instance write emits them in that same order, and any change to one
 * side must be made on the other. Equality, hashing and printing all cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ProjectViewTimestampModel (
    val paneId: String,
    val selectedNodeIds: List<Int>
) : UpgradableActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<ProjectViewTimestampModel> {
        override val _type: KClass<ProjectViewTimestampModel> = ProjectViewTimestampModel::class
        
        override val id: RdId get() = RdId(-8184416726277783586)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProjectViewTimestampModel  {
            val paneId = buffer.readString()
            // Reads each element as an Int, in the order that writeList wrote them, so the
            // selection order survives the round trip.
            val selectedNodeIds = buffer.readList { buffer.readInt() }
            return ProjectViewTimestampModel(paneId, selectedNodeIds)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProjectViewTimestampModel)  {
            value.write(ctx, buffer)
        }
        
        
    } //companion
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(paneId)
        // The list comes after paneId; this matches the order in read.
        buffer.writeList(selectedNodeIds) { v -> buffer.writeInt(v) }
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class check, so a subclass never compares equal.
        if (other == null || other::class != this::class) return false
        
        other as ProjectViewTimestampModel
        
        if (paneId != other.paneId) return false
        // List equality compares elements in order, so the same ids in a different order are not
        // equal.
        if (selectedNodeIds != other.selectedNodeIds) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + paneId.hashCode()
        // Combines the two hashes in field order; for example, hashes 5 and 7 give (0*31+5)*31+7 =
        // 162.
        __r = __r*31 + selectedNodeIds.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProjectViewTimestampModel (")
        printer.indent {
            print("paneId = "); paneId.print(printer); println()
            // Uses the imported print extension to render the list of Ints.
            print("selectedNodeIds = "); selectedNodeIds.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
