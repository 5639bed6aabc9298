/*
 * Lists the categories a report can have and supplies the marshaller the protocol uses to send
 * them. Reads and writes both delegate to one enum marshaller, so its encoding is the only wire
 * format for these values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import kotlin.reflect.KClass

enum class ReportKind {
    NON_UNDOABLE, 
    CLASHING_DOCUMENTS, 
    EXCEPTION, 
    GENERIC;
    companion object : IMarshaller<ReportKind> {
        override val _type: KClass<ReportKind> = ReportKind::class
        override val id: RdId get() = RdId(17830311763471195L)
        
        val marshaller: UniversalMarshaller<ReportKind> = FrameworkMarshallers.enum<ReportKind>()
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ReportKind)  {
            marshaller.write(ctx, buffer, value)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ReportKind  {
            // The cast narrows the shared marshaller's result back to ReportKind.
            return marshaller.read(ctx, buffer) as ReportKind
        }
    }
}
