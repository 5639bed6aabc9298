/*
 * Two places for an HTML message, Editor and Balloon, marshalled through the framework's enum
 * marshaller. The companion's read and write both delegate to that marshaller.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class HtmlMessagePlace {
    Editor, 
    Balloon;
    
    companion object : IMarshaller<HtmlMessagePlace> {
        /**
         * Built once with the companion object and reused for every read and write.
         */
        val marshaller = FrameworkMarshallers.enum<HtmlMessagePlace>()
        override val _type: KClass<HtmlMessagePlace> = HtmlMessagePlace::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HtmlMessagePlace  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HtmlMessagePlace)  = marshaller.write(ctx, buffer, value)
    }
}
