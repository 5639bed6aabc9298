/*
 * Abstract bindable model for a completion entry, with an optional left icon, a polymorphic left
 * text and two reactive properties on the right. The right icon and right text are registered as
 * bindable children at construction. For an unrecognized subtype, readUnknownInstance decodes
 * these four fields first and keeps the rest of the declared size as raw bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.ide.model.IconModel

abstract class BeCompletionElement (
    val leftIcon: IconModel?,
    val leftText: BeAbstractText,
    val _rightIcon: RdProperty<IconModel?>,
    val _rightText: RdOptionalProperty<BeRichText>
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<BeCompletionElement> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeCompletionElement  {
            val objectStartPosition = buffer.position
            val leftIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val leftText = ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText)
            val _rightIcon = RdProperty.read(ctx, buffer, AbstractPolymorphic(IconModel).nullable())
            val _rightText = RdOptionalProperty.read(ctx, buffer, BeRichText)
            // The remaining length is start + size - position: with a start of 100, a size of 40
            // and the fields ending at 130, 10 bytes are left for the subtype's own data.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeCompletionElement_Unknown(leftIcon, leftText, _rightIcon, _rightText, unknownId, unknownBytes)
        }
    }
    //fields
    val rightIcon: IProperty<IconModel?> get() = _rightIcon
    /**
     * Each public view returns the backing Rd object typed as its reactive interface rather than
     * as the Rd class.
     */
    val rightText: IOptProperty<BeRichText> get() = _rightText
    //initializer
    init {
        bindableChildren.add("rightIcon" to _rightIcon)
        bindableChildren.add("rightText" to _rightText)
    }
}
