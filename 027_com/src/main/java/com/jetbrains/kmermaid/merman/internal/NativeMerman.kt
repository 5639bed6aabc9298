/*
 * Builds MermanEngine instances from either a raw font list or a full set of font options, routing
 * both through one wrapper that converts native failures. Binding errors become RENDER_FAILED and
 * carry the binding's details. Linkage errors become NATIVE_LOAD_FAILED through nativeLoadFailure.
 */
package com.jetbrains.kmermaid.merman.internal

import com.jetbrains.kmermaid.MermaidErrorKind
import com.jetbrains.kmermaid.MermaidRenderException
import com.jetbrains.kmermaid.merman.MermanFontOptions
import com.jetbrains.kmermaid.merman.internal.uniffi.MermanEngine
import com.jetbrains.kmermaid.merman.internal.uniffi.MermanException
import com.jetbrains.kmermaid.merman.internal.uniffi.MermanNativeFontOptions

/** Creates engines of the native merman library; a library that cannot be loaded is a [MermaidErrorKind.NATIVE_LOAD_FAILED]. */
internal object NativeMerman {
    fun newEngine(fonts: List<ByteArray>): MermanEngine = create {
        // An empty list uses the no-argument engine instead of withFonts.
        if (fonts.isEmpty()) MermanEngine() else MermanEngine.withFonts(fonts)
    }

    fun newEngine(options: MermanFontOptions): MermanEngine = create {
        // Passes the font bytes and each family name, field by field, into the native options in
        // the order their constructor takes them.
        MermanEngine.withFontOptions(
            MermanNativeFontOptions(
                options.fonts,
                options.defaultFontFamily,
                options.sansSerifFontFamily,
                options.serifFontFamily,
                options.monospaceFontFamily,
                options.cursiveFontFamily,
                options.fantasyFontFamily,
            )
        )
    }

    /**
     * Inline, so the lambda runs in the caller's frame. Exceptions other than the two caught here
     * pass through unchanged.
     */
    private inline fun create(engine: () -> MermanEngine): MermanEngine =
        try {
            engine()
        } catch (failure: MermanException.Binding) {
            throw MermaidRenderException(MermaidErrorKind.RENDER_FAILED, "merman", failure.details, failure)
        } catch (failure: LinkageError) {
            throw nativeLoadFailure(failure)
        }
}

/**
 * Uses the error's message, or its class name when the message is null, and keeps the original
 * error as the cause.
 */
internal fun nativeLoadFailure(failure: LinkageError): MermaidRenderException =
    MermaidRenderException(
        MermaidErrorKind.NATIVE_LOAD_FAILED,
        "merman",
        "The native merman library could not be loaded: ${failure.message ?: failure.javaClass.name}",
        failure,
    )
