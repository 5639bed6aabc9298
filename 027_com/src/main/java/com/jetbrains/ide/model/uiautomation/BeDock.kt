/*
 * Lists the six positions a docked element may take, including one left to the IDE default and one
 * that depends on the parent. The companion serialises values by handing read and write to a
 * single enum marshaller built once for this type.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeDock {
    RIGHT, 
    TOP, 
    DEFAULT_IDE_POSITION, 
    PARENT_DEPENDENT, 
    BOTTOM, 
    LEFT;
    
    companion object : IMarshaller<BeDock> {
        val marshaller = FrameworkMarshallers.enum<BeDock>()
        override val _type: KClass<BeDock> = BeDock::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeDock  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeDock)  = marshaller.write(ctx, buffer, value)
    }
}
