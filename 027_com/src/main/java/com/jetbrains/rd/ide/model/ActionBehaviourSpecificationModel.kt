/*
 * Declares an enum with no constants. Its companion marshals the type by passing read and write on
 * to a single framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ActionBehaviourSpecificationModel {
;
    
    companion object : IMarshaller<ActionBehaviourSpecificationModel> {
        /**
         * Built once when the companion is initialised, and shared by read and write so that both
         * use one encoding.
         */
        val marshaller = FrameworkMarshallers.enum<ActionBehaviourSpecificationModel>()
        override val _type: KClass<ActionBehaviourSpecificationModel> = ActionBehaviourSpecificationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionBehaviourSpecificationModel  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionBehaviourSpecificationModel)  = marshaller.write(ctx, buffer, value)
    }
}
