/*
 * Enum exchanged over the rd protocol, whose companion acts as its marshaller. The companion
 * forwards both reading and writing to the framework's generic enum marshaller built for this
 * type. The enum declares no constants.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BuildResultKindModel {
;
    
    companion object : IMarshaller<BuildResultKindModel> {
        /**
         * Built once with the companion and shared by read and write, so both directions use the
         * same encoding.
         */
        val marshaller = FrameworkMarshallers.enum<BuildResultKindModel>()
        override val _type: KClass<BuildResultKindModel> = BuildResultKindModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildResultKindModel  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildResultKindModel)  = marshaller.write(ctx, buffer, value)
    }
}
