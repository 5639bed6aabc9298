/*
 * Tags an action timestamp with the file editor it belongs to by extending ActionTimestampModel
 * with a single RdFileEditorId. Serialization consists only of that id, which is written and read
 * through RdFileEditorId's own marshaller. No separate RdId is written for this object. Equality,
 * hashing and toString all depend on fileEditorId alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileEditorTimestampModel (
    val fileEditorId: RdFileEditorId
) : ActionTimestampModel() {
    //companion

    companion object : IMarshaller<FileEditorTimestampModel> {
        override val _type: KClass<FileEditorTimestampModel> = FileEditorTimestampModel::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(-3449315864231741105L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorTimestampModel  {
            // The stream holds nothing besides the editor id, matching the private write.
            val fileEditorId = RdFileEditorId.read(ctx, buffer)
            return FileEditorTimestampModel(fileEditorId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorTimestampModel)  {
            value.write(ctx, buffer)
        }
    }

    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The same marshaller is used as in read, so the byte layout is defined entirely by
        // RdFileEditorId.
        RdFileEditorId.write(ctx, buffer, fileEditorId)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a subclass instance with the same id is not equal.
        if (other?.javaClass != javaClass) return false

        other as FileEditorTimestampModel

        if (fileEditorId != other.fileEditorId) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the seed is 0, the result equals fileEditorId.hashCode().
        __r = __r*31 + fileEditorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorTimestampModel (")
        printer.indent {
            print("fileEditorId = "); fileEditorId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * The pretty printer is put in single-line mode and then filled by print, so the multi-line
     * layout of print collapses to one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
