/*
 * Declares FileEditorPolicyKind, an enum with no constants. Its companion read and write only
 * forward to a framework enum marshaller built once. With no constants, no value exists that write
 * could be passed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class FileEditorPolicyKind {
;
    
    companion object : IMarshaller<FileEditorPolicyKind> {
        val marshaller = FrameworkMarshallers.enum<FileEditorPolicyKind>()
        override val _type: KClass<FileEditorPolicyKind> = FileEditorPolicyKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorPolicyKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorPolicyKind)  = marshaller.write(ctx, buffer, value)
    }
}
