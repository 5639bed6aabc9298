/*
 * Abstract action-group model with eight known fields. When the type id is not recognized, the
 * companion reads those fields in a fixed order and keeps any bytes left within size. It returns a
 * GroupBaseModel_Unknown, whose write emits the same fields in the same order followed by those
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class GroupBaseModel (
    val presentation: PresentationModel,
    val keymapShortcutsList: List<KeymapShortcutsModel>,
    val accessRequirements: AccessRequirementsModel,
    val remoteBehaviour: ActionBehaviourSpecificationModel?,
    val isDuplicated: Boolean,
    val isDumbAware: Boolean,
    val isIgnoredByHints: Boolean,
    val actionId: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<GroupBaseModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): GroupBaseModel  {
            val objectStartPosition = buffer.position
            // Read with PresentationModel's own marshaller, not polymorphically.
            val presentation = PresentationModel.read(ctx, buffer)
            val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
            // Read polymorphically, with AccessRequirementsModel passed as the declaration for its
            // abstract type.
            val accessRequirements = ctx.serializers.readPolymorphic<AccessRequirementsModel>(ctx, buffer, AccessRequirementsModel)
            // Nullable enum: a null value yields a null remoteBehaviour.
            val remoteBehaviour = buffer.readNullable { buffer.readEnum<ActionBehaviourSpecificationModel>() }
            val isDuplicated = buffer.readBool()
            val isDumbAware = buffer.readBool()
            val isIgnoredByHints = buffer.readBool()
            val actionId = buffer.readString()
            // Keeps what size leaves after the eight fields. With size 100 and 60 bytes read, 40
            // bytes are kept; with 100 read, the array is empty.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return GroupBaseModel_Unknown(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, isDuplicated, isDumbAware, isIgnoredByHints, actionId, unknownId, unknownBytes)
        }
    }
}
