/*
 * Enum with the two strategy kinds FrontendOnly and FrontendFirst. Its companion marshals them
 * through one framework enum marshaller that is created once for the type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ActionCallStrategyKind {
    FrontendOnly,
    FrontendFirst;
    
    companion object : IMarshaller<ActionCallStrategyKind> {
        /**
         * read and write both hand their work to this single instance, so reading and writing
         * always share one encoding.
         */
        val marshaller = FrameworkMarshallers.enum<ActionCallStrategyKind>()
        override val _type: KClass<ActionCallStrategyKind> = ActionCallStrategyKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionCallStrategyKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionCallStrategyKind)  = marshaller.write(ctx, buffer, value)
    }
}
