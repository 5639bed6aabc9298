/*
 * Endpoint paths shared by the REST client. Each is absolute, because the client uses it to
 * replace the base URI's path.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

internal const val API = "/api"
internal const val CONTENTS = "/api/contents"
internal const val KERNELS = "/api/kernels"
internal const val KERNEL_SPECS = "/api/kernelspecs"
internal const val SESSIONS = "/api/sessions"
internal const val CLUSTERS = "/api/clusters"
