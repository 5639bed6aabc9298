/*
 * Carries a provider id string and a FileEditorPolicyKind as a bindable rd object, with a
 * marshaller in the companion object. Reading and writing share one fixed field order: the
 * object's RdId, then providerId, then policy. The companion's write hands off to the private
 * instance write so that the order lives in one place. Reading rebuilds the instance and
 * reattaches the stored id with withId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FileEditorProviderModel (
    val providerId: String,
    val policy: FileEditorPolicyKind
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<FileEditorProviderModel> {
        override val _type: KClass<FileEditorProviderModel> = FileEditorProviderModel::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(-8981725936493554020L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorProviderModel  {
            // The id comes first because write emits rdid before any field, so the two orders must
            // stay in step.
            val _id = RdId.read(buffer)
            val providerId = buffer.readString()
            val policy = buffer.readEnum<FileEditorPolicyKind>()
            // withId gives the new object the id read from the stream instead of a fresh one.
            return FileEditorProviderModel(providerId, policy).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorProviderModel)  {
            value.write(ctx, buffer)
        }
    }

    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The identity goes out ahead of the data, which read expects.
        rdid.write(buffer)
        buffer.writeString(providerId)
        // writeEnum is paired with readEnum in read, so reordering or inserting enum constants
        // changes what an already written value decodes to.
        buffer.writeEnum(policy)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorProviderModel (")
        printer.indent {
            print("providerId = "); providerId.print(printer); println()
            print("policy = "); policy.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorProviderModel   {
        // Only the two constructor values are copied, and the rd id is not passed to the clone.
        return FileEditorProviderModel(
            providerId,
            policy
        )
    }
}
