// Stand-in for the IDE host: the opt-in marker of the platform's internal API.
package com.intellij.openapi.util

@RequiresOptIn(level = RequiresOptIn.Level.ERROR)
@Retention(AnnotationRetention.BINARY)
annotation class IntellijInternalApi
