/*
 * Open bindable filter model with no fields. Its companion serves two roles. As a marshaller it
 * reads and writes plain instances without touching any bytes. As an abstract declaration it
 * rebuilds subtypes unknown on this side as `RdFilterModel_Unknown`, holding their raw bytes.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

open class RdFilterModel (
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdFilterModel>, IAbstractDeclaration<RdFilterModel> {
        override val _type: kotlin.reflect.KClass<RdFilterModel> = RdFilterModel::class
        /**
         * Consumes no bytes, matching `write`, which emits none.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFilterModel = RdFilterModel()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFilterModel) {}
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdFilterModel  {
            val objectStartPosition = buffer.position
            // Nothing is read before this, so the count is exactly `size`, e.g. size 5 copies 5
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdFilterModel_Unknown(unknownId, unknownBytes)
        }
    }
    /**
     * Returns a plain `RdFilterModel`; `RdFilterModel_Unknown` overrides this to keep its id and
     * bytes.
     */
    override fun deepClone(): RdFilterModel = RdFilterModel()
}
