package com.jetbrains.toolbox.api.remoteDev

import com.jetbrains.toolbox.api.core.auth.PluginAuthManager
import java.net.URI

/**
 * A [RemoteProvider] that passes incoming URIs to its [authManager] when it can handle them,
 * and to [handleCustomUri] otherwise.
 *
 * @param name The public name of the remote host type. This name is displayed in the UI to users.
 *
 * @see RemoteProviderEnvironment
 */
public abstract class AbstractRemoteProvider(
    name: String
) : RemoteProvider(name) {
    /**
     * While this is null, every incoming URI goes straight to handleCustomUri.
     */
    protected var authManager: PluginAuthManager<*, *>? = null

    override suspend fun handleUri(uri: URI) {
        authManager?.let {
            if (it.canHandle(uri)) {
                it.handle(uri)
                // Returning here keeps a URI the auth manager accepted from also reaching
                // handleCustomUri.
                return
            }
        }
        handleCustomUri(uri)
    }

    /**
     * Handles URIs that the [authManager] does not handle. Does nothing by default.
     */
    protected open suspend fun handleCustomUri(uri: URI) {}
}
