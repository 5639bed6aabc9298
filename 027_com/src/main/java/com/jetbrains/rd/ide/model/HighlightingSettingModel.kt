/*
 * Wraps one HighlightingSettingState value in a data class, so it can travel over the protocol and
 * be compared by value. The model's marshaller writes only the state and hands it to the enum's
 * companion. That companion delegates to a single enum marshaller built once from
 * FrameworkMarshallers, and reading runs the same chain in reverse.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * How far a shared document's code is highlighted, set on either side.
 */
data class HighlightingSettingModel (
    val state: HighlightingSettingState
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlightingSettingModel> {
        override val _type: KClass<HighlightingSettingModel> = HighlightingSettingModel::class
        
        /**
         * The state is the whole payload, so read and write must stay symmetric: anything added to
         * write has to be read back here, in the same order.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightingSettingModel  =
            HighlightingSettingModel(HighlightingSettingState.read(ctx, buffer))
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightingSettingModel)  {
            HighlightingSettingState.write(ctx, buffer, value.state)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlightingSettingModel (")
        printer.indent {
            print("state = "); state.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

enum class HighlightingSettingState {
    SkipHighlighting,
    SkipInspection,
    Essential,
    ForceHighlighting;
    
    companion object : IMarshaller<HighlightingSettingState> {
        /**
         * Built once and shared by read and write, so both directions of this companion encode the
         * constants the same way.
         */
        val marshaller = FrameworkMarshallers.enum<HighlightingSettingState>()
        override val _type: KClass<HighlightingSettingState> = HighlightingSettingState::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightingSettingState  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightingSettingState)  = marshaller.write(ctx, buffer, value)
    }
}
