/*
 * Carries a request that names a file by its RdFileId plus an optional URL. Its marshaller writes
 * and reads the two fields in the same fixed order, fileId first and then fileUrl, and any change
 * to one side must be mirrored in the other. Equality and hashing come from the data class over
 * both fields, and print renders them one per indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RequestCompositeQuery (
    val fileId: RdFileId,
    val fileUrl: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RequestCompositeQuery> {
        override val _type: KClass<RequestCompositeQuery> = RequestCompositeQuery::class
        override val id: RdId get() = RdId(7847433078245225629L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RequestCompositeQuery)  {
            // Written polymorphically so the concrete RdFileId subtype is recorded and can be
            // restored on read.
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            // writeNullable marks whether a value follows, so null and an empty string stay
            // distinct after the round trip.
            buffer.writeNullable(value.fileUrl) { writeString(it) }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RequestCompositeQuery  {
            val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId) as RdFileId
            val fileUrl = buffer.readNullable { readString() }
            return RequestCompositeQuery(fileId, fileUrl)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RequestCompositeQuery (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("fileUrl = "); fileUrl.print(printer); println()
        }
        printer.print(")")
    }
}
