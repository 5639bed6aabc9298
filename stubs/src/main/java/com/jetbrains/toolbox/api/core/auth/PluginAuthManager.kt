// Stand-in for the launcher app's plug-in API: a plug-in's sign-in, which takes the URIs of its sign-in flow
package com.jetbrains.toolbox.api.core.auth

import java.net.URI

interface PluginAuthManager<A, C> {
    fun canHandle(uri: URI): Boolean

    suspend fun handle(uri: URI)
}
