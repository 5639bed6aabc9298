/*
 * Describes a usages search session as a bindable model with a title, usage and target lists, a
 * navigation flag, and three reactive members: an optional Boolean property, a call taking
 * RdAddPerformOperationActionRequest, and a Unit signal. When a session arrives whose concrete
 * type id is not known locally, the companion reads the shared fields and keeps the leftover
 * bytes. It then builds an RdUsagesSession_Unknown carrying that id. The init blocks register the
 * child members so that binding the session binds them too.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool

abstract class RdUsagesSession(
    val title: String,
    val usages: RdUsageList,
    val targets: RdUsageTargetList,
    val navigateToSingleUsageImmediately: Boolean,
    protected val _isSearchComplete: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>,
    protected val _addPerformOperationAction: com.jetbrains.rd.framework.impl.RdCall<RdAddPerformOperationActionRequest, Unit>,
    protected val _showOnDiagram: com.jetbrains.rd.framework.impl.RdSignal<Unit>
) : com.jetbrains.rd.framework.base.RdBindableBase() {
    
    companion object : com.jetbrains.rd.framework.IAbstractDeclaration<RdUsagesSession> {
        /**
         * Reads the fields in the same order that RdUsagesSession_Unknown.write emits them. A
         * change to either side's order would misread every later field.
         */
        override fun readUnknownInstance(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, unknownId: RdId, size: Int): RdUsagesSession  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val title = buffer.readString()
            val usages = RdUsageList.read(ctx, buffer)
            val targets = RdUsageTargetList.read(ctx, buffer)
            val navigateToSingleUsageImmediately = buffer.readBool()
            val _isSearchComplete = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, com.jetbrains.rd.framework.FrameworkMarshallers.Bool as com.jetbrains.rd.framework.ISerializer<Boolean>)
            val _addPerformOperationAction = com.jetbrains.rd.framework.impl.RdCall.read(ctx, buffer, RdAddPerformOperationActionRequest as com.jetbrains.rd.framework.ISerializer<RdAddPerformOperationActionRequest>, com.jetbrains.rd.framework.FrameworkMarshallers.Void as com.jetbrains.rd.framework.ISerializer<Unit>)
            val _showOnDiagram = com.jetbrains.rd.framework.impl.RdSignal.read(ctx, buffer, com.jetbrains.rd.framework.FrameworkMarshallers.Void as com.jetbrains.rd.framework.ISerializer<Unit>)
            // The leftover length is measured from where the object began. For example, with a
            // start of 100, a size of 60 and a position of 140 after the known fields, 20 raw
            // bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // withId gives the new object the id read first from the buffer, not unknownId, which
            // is the unrecognized type id.
            return RdUsagesSession_Unknown(title, usages, targets, navigateToSingleUsageImmediately, _isSearchComplete, _addPerformOperationAction, _showOnDiagram, unknownId, unknownBytes).withId(_id) as RdUsagesSession
        }
        
        
    }
    /**
     * The protected reactive fields are exposed here as IOptProperty, RdCall and ISignal.
     */
    val isSearchComplete: com.jetbrains.rd.util.reactive.IOptProperty<Boolean> get() = _isSearchComplete
    val addPerformOperationAction: com.jetbrains.rd.framework.impl.RdCall<RdAddPerformOperationActionRequest, Unit> get() = _addPerformOperationAction
    val showOnDiagram: com.jetbrains.rd.util.reactive.ISignal<Unit> get() = _showOnDiagram
    init {
        _isSearchComplete.optimizeNested = true
    }
    
    init {
        // Each pair names a child under this bindable, and these names are used when the children
        // are bound along with the session.
        bindableChildren.add("usages" to usages)
        bindableChildren.add("targets" to targets)
        bindableChildren.add("isSearchComplete" to _isSearchComplete)
        bindableChildren.add("addPerformOperationAction" to _addPerformOperationAction)
        bindableChildren.add("showOnDiagram" to _showOnDiagram)
    }
}
