/*
 * Error categories carried by MermanException.Binding: generic failures or a missing capability.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

enum class MermanErrorKind {
    GENERIC,
    MISSING_CAPABILITY
    ;
    companion object
}
