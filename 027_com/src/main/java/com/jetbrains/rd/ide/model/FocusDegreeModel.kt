/*
 * Declares FocusDegreeModel, an enum with no constants, along with a marshaller that only
 * delegates to the framework's enum marshaller. No value of this type exists for that marshaller
 * to read or write.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class FocusDegreeModel {
;
    
    companion object : IMarshaller<FocusDegreeModel> {
        val marshaller = FrameworkMarshallers.enum<FocusDegreeModel>()
        override val _type: KClass<FocusDegreeModel> = FocusDegreeModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FocusDegreeModel  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FocusDegreeModel)  = marshaller.write(ctx, buffer, value)
    }
}
