/*
 * Value of a mirror file's namespace and id, equal when both fields match.
 */
package com.jetbrains.rdserver.fileEditors

internal data class FrontendOwnedBackendMirrorIdentity(val namespace: String, val id: String)
