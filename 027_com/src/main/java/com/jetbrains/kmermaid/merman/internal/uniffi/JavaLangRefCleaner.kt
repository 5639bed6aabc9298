/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner, wrapping each registration's result in a
 * JavaLangRefCleanable.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

import java.lang.ref.Cleaner

internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
