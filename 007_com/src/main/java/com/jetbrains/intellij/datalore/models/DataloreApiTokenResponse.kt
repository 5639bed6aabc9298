/*
 * Serializable reply to a token request; either field may be absent.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DataloreApiTokenResponse(val token: String?,
                                    val resultCode: String?)
