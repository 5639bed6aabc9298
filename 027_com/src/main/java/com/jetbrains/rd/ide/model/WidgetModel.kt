/*
 * Base for models that hold an optional anchor string and an "updated" signal carrying no data.
 * The companion handles a subtype this side does not recognize: it reads the id and the fields
 * this class knows, then keeps the rest of the object's bytes verbatim in a WidgetModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.reactive.ISignal

abstract class WidgetModel (
    val anchor: String?,
    protected val _updated: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<WidgetModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): WidgetModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val anchor = buffer.readNullable { buffer.readString() }
            val _updated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // size is measured from objectStartPosition, so this is whatever the known fields left
            // unread; for example, a start of 100, a size of 40 and a position of 125 give 15
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            
            return WidgetModel_Unknown(
                anchor,
                _updated,
                unknownId,
                unknownBytes
            ).withId(_id) as WidgetModel
            
        }
        
        
    }
    //fields
    val updated: ISignal<Unit> get() = _updated
    //initializer
    init {
        // Registering the signal as a bindable child ties its binding to this model's binding.
        bindableChildren.add("updated" to _updated)
    }
}
