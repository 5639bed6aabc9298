/*
 * Models failures from native calls as a sealed exception, and the ErrorHandler companion lifts a
 * Rust error buffer into one.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

sealed class MermanException : Exception() {
    class Binding(
        val `kind`: MermanErrorKind, 
        val `diagnostic`: kotlin.Boolean, 
        val `details`: kotlin.String
    ) : MermanException() {
        /**
         * Combines all three fields, for example kind=GENERIC, diagnostic=false, details=x.
         */
        override val message
            get() = "kind=${ `kind` }, diagnostic=${ `diagnostic` }, details=${ `details` }"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MermanException> {
        override fun lift(error_buf: RustBuffer.ByValue): MermanException = FfiConverterTypeMermanError.lift(error_buf)
    }
}
