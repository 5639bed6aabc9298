/*
 * Base for widget presentation models that hold two nullable text properties and a click signal
 * carrying MouseEventModel values. The first init block sets optimizeNested on both properties,
 * and the second registers all three members as bindable children. For a subtype this side cannot
 * name, the companion reads those three members in order and wraps them, with the leftover bytes,
 * in WidgetPresentationModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal

abstract class WidgetPresentationModel (
    protected val _shortcutText: RdProperty<String?>,
    protected val _tooltipText: RdProperty<String?>,
    protected val _click: RdSignal<MouseEventModel>
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<WidgetPresentationModel> {
        /**
         * One nullable-string marshaller is shared by both text properties, so they are read in
         * the same format.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): WidgetPresentationModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _shortcutText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _tooltipText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            // Click payloads are read through AbstractPolymorphic, with MouseEventModel's
            // companion as the declaration.
            val _click = RdSignal.read(ctx, buffer, AbstractPolymorphic(MouseEventModel))
            // The same leftover arithmetic as in WidgetModel: the bytes between the current
            // position and objectStartPosition + size.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            
            return WidgetPresentationModel_Unknown(
                _shortcutText,
                _tooltipText,
                _click,
                unknownId,
                unknownBytes
            ).withId(_id) as WidgetPresentationModel
            
        }
        
        
    }
    //fields
    val shortcutText: IProperty<String?> get() = _shortcutText
    /**
     * The public views expose the protected RdProperty and RdSignal fields only as IProperty and
     * ISignal.
     */
    val tooltipText: IProperty<String?> get() = _tooltipText
    val click: ISignal<MouseEventModel> get() = _click
    //initializer
    init {
        // Kotlin runs init blocks in declaration order, so this flag is set before the next block
        // registers the properties.
        _shortcutText.optimizeNested = true
        _tooltipText.optimizeNested = true
    }
    
    init {
        // Each child is registered under a fixed name alongside the bindable it represents.
        bindableChildren.add("shortcutText" to _shortcutText)
        bindableChildren.add("tooltipText" to _tooltipText)
        bindableChildren.add("click" to _click)
    }
}
