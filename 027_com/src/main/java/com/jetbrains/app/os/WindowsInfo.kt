package com.jetbrains.app.os

import java.nio.charset.Charset

/**
 * Windows-specific OS information.
 *
 * Provides Windows build versions and the system charset.
 *
 * @property systemVersion The Windows build version, or null.
 * @property systemDisplayVersion The human-readable display version.
 */
data class WindowsInfo(
    override val systemCharset: Charset,
    val systemVersion: String?,
    val systemDisplayVersion: String,
) : AdvancedOsInfo
