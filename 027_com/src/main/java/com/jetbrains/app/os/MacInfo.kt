package com.jetbrains.app.os

import java.nio.charset.Charset

/**
 * macOS information: the system charset is UTF-8.
 */
data object MacInfo : AdvancedOsInfo {
    override val systemCharset: Charset
        get() = Charsets.UTF_8
}
