/*
 * Defines the two outcomes of a markup revalidation, Ok and Retry, with a companion marshaller
 * that lets them be sent over the protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import kotlin.reflect.KClass

enum class RevalidateMarkupResult {
    Ok,
    Retry;
    
    companion object : IMarshaller<RevalidateMarkupResult> {
        /**
         * Read and write both delegate to this generic enum marshaller, so the wire encoding is
         * whatever it uses for these constants.
         */
        val marshaller: UniversalMarshaller<RevalidateMarkupResult> = FrameworkMarshallers.enum<RevalidateMarkupResult>()
         
        override val _type: KClass<RevalidateMarkupResult> = RevalidateMarkupResult::class
        
        override val id: RdId = RdId(-5608736830988580031L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RevalidateMarkupResult = marshaller.read(ctx,buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RevalidateMarkupResult) = marshaller.write(ctx,buffer,value)
    }
}
