/*
 * Holds an optional tab title and an optional HTML tooltip as an immutable value type. The
 * companion marshaller reads each field as a boolean presence flag followed by a string only when
 * the flag is true. The private write produces the same layout through writeNullable, title first
 * and tooltipHtml second. Equality and hashing treat both fields, nulls included, as the value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FileEditorTabPresentation (
    val title: String?,
    val tooltipHtml: String?
) : IPrintable {
    //companion

    companion object : IMarshaller<FileEditorTabPresentation> {
        override val _type: KClass<FileEditorTabPresentation> = FileEditorTabPresentation::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(2126417354466964787L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorTabPresentation  {
            // When the flag is false no string follows, so the next read starts directly at
            // tooltipHtml's flag.
            val title = if (buffer.readBoolean()) buffer.readString() else null
            val tooltipHtml = if (buffer.readBoolean()) buffer.readString() else null
            return FileEditorTabPresentation(title, tooltipHtml)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorTabPresentation)  {
            value.write(ctx, buffer)
        }
    }

    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeNullable(title) { buffer.writeString(it) }
        buffer.writeNullable(tooltipHtml) { buffer.writeString(it) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing javaClass means only instances of exactly this class can be equal.
        if (other?.javaClass != javaClass) return false

        other as FileEditorTabPresentation

        if (title != other.title) return false
        if (tooltipHtml != other.tooltipHtml) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null field adds 0, so when both fields are null the final hash is 0.
        __r = __r*31 + (title?.hashCode() ?: 0)
        // For example, with title null and tooltipHtml "x" the result is 0*31 + "x".hashCode(),
        // which is just the hash of "x".
        __r = __r*31 + (tooltipHtml?.hashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorTabPresentation (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("tooltipHtml = "); tooltipHtml.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, so the caller decides what
        // follows.
        printer.print(")")
    }
}
