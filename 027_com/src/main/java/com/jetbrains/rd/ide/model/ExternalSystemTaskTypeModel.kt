/*
 * Declares ExternalSystemTaskTypeModel, an enum with no constants, and a companion marshaller
 * whose read and write only pass through to the framework's enum marshaller. No value of this type
 * can exist, so write has nothing it could ever be given.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ExternalSystemTaskTypeModel {
;
    
    companion object : IMarshaller<ExternalSystemTaskTypeModel> {
        val marshaller = FrameworkMarshallers.enum<ExternalSystemTaskTypeModel>()
        override val _type: KClass<ExternalSystemTaskTypeModel> = ExternalSystemTaskTypeModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemTaskTypeModel  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemTaskTypeModel)  = marshaller.write(ctx, buffer, value)
    }
}
