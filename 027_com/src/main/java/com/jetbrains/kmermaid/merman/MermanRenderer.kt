/*
 * Renders Mermaid source to SVG through a native Merman engine and turns engine failures into
 * MermaidRenderException. Each render turns the generic and Merman options into one JSON string
 * and passes it to the engine with the source. A read-write lock guards the closed flag. Renders
 * share the read lock and can run together. Close takes the write lock, so it waits for running
 * renders, and any later render fails the closed check.
 */
package com.jetbrains.kmermaid.merman

import com.jetbrains.kmermaid.MermaidErrorKind
import com.jetbrains.kmermaid.MermaidRenderException
import com.jetbrains.kmermaid.MermaidRenderOptions
import com.jetbrains.kmermaid.MermaidRenderer
import com.jetbrains.kmermaid.merman.internal.NativeMerman
import com.jetbrains.kmermaid.merman.internal.nativeLoadFailure
import com.jetbrains.kmermaid.merman.internal.toMermanOptionsJson
import com.jetbrains.kmermaid.merman.internal.uniffi.MermanEngine
import com.jetbrains.kmermaid.merman.internal.uniffi.MermanException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Merman SVG renderer.
 *
 * Close releases the native engine and is safe to call more than once.
 */
class MermanRenderer(
    private val engine: MermanEngine,
) : MermaidRenderer {
    private val lifecycle = ReentrantReadWriteLock()
    private var closed = false

    override fun renderSvg(source: String): String =
        renderSvg(source, MermaidRenderOptions.defaults(), MermanRenderOptions.defaults())

    override fun renderSvg(source: String, options: MermaidRenderOptions): String =
        renderSvg(source, options, MermanRenderOptions.defaults())

    fun renderSvg(
        source: String,
        options: MermaidRenderOptions,
        mermanOptions: MermanRenderOptions,
    ): String = lifecycle.read {
        // The check runs under the read lock, so close cannot slip in between it and the engine
        // call. After close it throws IllegalStateException.
        check(!closed) { "MermanRenderer is closed" }
        try {
            engine.renderSvg(source, toMermanOptionsJson(options, mermanOptions))
        } catch (failure: MermanException.Binding) {
            // The diagnostic flag is checked first, so a diagnostic failure whose kind is
            // MISSING_CAPABILITY still maps to INVALID_SOURCE.
            val kind = when {
                failure.diagnostic -> MermaidErrorKind.INVALID_SOURCE
                failure.kind.name == "MISSING_CAPABILITY" -> MermaidErrorKind.UNSUPPORTED_DIAGRAM
                else -> MermaidErrorKind.RENDER_FAILED
            }
            throw MermaidRenderException(kind, "merman", failure.details, failure)
        } catch (failure: LinkageError) {
            throw nativeLoadFailure(failure)
        }
    }

    override fun close() {
        lifecycle.write {
            if (closed) return
            // This is set before closeEngine runs. If closeEngine throws, the renderer still
            // counts as closed, and a second close returns at once.
            closed = true
            try {
                engine.closeEngine()
            } catch (failure: MermanException.Binding) {
                val kind = when {
                    failure.diagnostic -> MermaidErrorKind.INVALID_SOURCE
                    failure.kind.name == "MISSING_CAPABILITY" -> MermaidErrorKind.UNSUPPORTED_DIAGRAM
                    else -> MermaidErrorKind.RENDER_FAILED
                }
                throw MermaidRenderException(kind, "merman", failure.details, failure)
            } catch (failure: LinkageError) {
                throw nativeLoadFailure(failure)
            } finally {
                // This also runs when closeEngine throws, so the engine handle is released either
                // way.
                engine.close()
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(): MermanRenderer = MermanRenderer(NativeMerman.newEngine(emptyList()))

        @JvmStatic
        fun create(fonts: List<ByteArray>): MermanRenderer =
            MermanRenderer(NativeMerman.newEngine(fonts))

        @JvmStatic
        fun create(fontOptions: MermanFontOptions): MermanRenderer =
            MermanRenderer(NativeMerman.newEngine(fontOptions))
    }
}
