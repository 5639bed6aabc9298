package com.jetbrains.kmermaid.merman.internal.uniffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

@Suppress("UNUSED_PARAMETER")
/**
 * Thread-safe handle that owns engine state and rendering.
 */
open class MermanEngine : Disposable, AutoCloseable, MermanEngineInterface {

    /**
     * Owns the native handle. The registered action frees it once this object is unreachable or
     * cleanable.clean() runs.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Placeholder with handle 0 and no cleaner. uniffiCloneHandle throws on it, and the clean
     * action skips the free.
     */
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    constructor() :
        this(UniffiWithHandle,
            uniffiRustCallWithError(MermanException.ErrorHandler) { status ->
                UniffiLib.uniffi_merman_uniffi_fn_constructor_mermanengine_new(status)
            }
        )

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * The initial 1 is the object's own reference, and each in-flight call adds one. Reaching 0
     * means the handle has been freed.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    /**
     * This method is safe to call multiple times.
     *
     * FFI calls may still be in progress when destroy is called, so an atomic counter tracks
     * them.  The counter starts at 1; destroy drops that initial count only once, and the native
     * handle is freed only when the counter reaches 0, either here or when the last in-flight
     * call in [callWithHandle] finishes.
     */
    override fun destroy() {
        // Mark as destroyed before performing the destruction
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    /**
     * destroy is already idempotent through the CAS, so repeated close calls are harmless.
     */
    override fun close() = synchronized(this) { this.destroy() }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        
            // Only a nonzero count is incremented, so a call can never revive a freed handle. A
            // failed CAS rereads and retries.
            while (true) {
                val c = this.callCounter.get()
                if (c == 0L) {
                    throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
                }
                // Stops at Long.MAX_VALUE so the count cannot wrap negative and later reach 0
                // early.
                if (c == Long.MAX_VALUE) {
                    throw IllegalStateException("${this::class.simpleName} call counter would overflow")
                }
                // Incrementing `callCounter` prevents an in-progress `destroy` from actually destroying the pointer.
                if (this.callCounter.compareAndSet(c, c + 1L)) {
                    break
                }
            }

            try {
                // The block gets a fresh clone from uniffiCloneHandle, not the owned handle
                // itself.
                return block(this.uniffiCloneHandle())
            } finally {
                // Decrement `callCounter` to allow the in-progress `destroy` to eventually actually destroy the pointer.
                if (this.callCounter.decrementAndGet() == 0L) {
                    this.cleanable?.clean()
                }
            }
        
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_merman_uniffi_fn_free_mermanengine(handle, status)
            }
        }
    }

    /**
     * Precondition: a real handle. Each call asks native code for a new clone of the owned handle.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_merman_uniffi_fn_clone_mermanengine(handle, status)
        }
    }

    
    /**
     * A native method separate from close()/destroy. It does not set wasDestroyed or free the
     * handle.
     */
    @Throws(MermanException::class)override fun `closeEngine`() {
        callWithHandle {
            uniffiRustCallWithError(MermanException.ErrorHandler) { status ->
                    UniffiLib.uniffi_merman_uniffi_fn_method_mermanengine_close(
                        it, status)
            }
        }
    }
    
    @Throws(MermanException::class)override fun `renderSvg`(`source`: kotlin.String, `optionsJson`: kotlin.String): kotlin.String {
        // The native string is lifted after callWithHandle returns, when the call count has
        // already dropped.
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(MermanException.ErrorHandler) { status ->
                    UniffiLib.uniffi_merman_uniffi_fn_method_mermanengine_render_svg(it, FfiConverterString.lower(`source`),FfiConverterString.lower(`optionsJson`), status)
                }
            }
        )
    }
    
    companion object {
        /**
         * Builds an engine from a native handle. A native failure surfaces as MermanException.
         */
        @Throws(MermanException::class)
        fun `withFontOptions`(`options`: MermanNativeFontOptions): MermanEngine {
            return FfiConverterTypeMermanEngine.lift(
            uniffiRustCallWithError(MermanException.ErrorHandler) { status ->
                    UniffiLib.uniffi_merman_uniffi_fn_constructor_mermanengine_with_font_options(
                        FfiConverterTypeMermanNativeFontOptions.lower(`options`),status)
            })
        }
        

        @Throws(MermanException::class)
        fun `withFonts`(`fonts`: List<ByteArray>): MermanEngine {
            return FfiConverterTypeMermanEngine.lift(
            uniffiRustCallWithError(MermanException.ErrorHandler) { status ->
                    UniffiLib.uniffi_merman_uniffi_fn_constructor_mermanengine_with_fonts(
                        FfiConverterSequenceByteArray.lower(`fonts`),status)
            })
        }
    }
}
