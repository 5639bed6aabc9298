/*
 * Chooses how a named file is recorded: by resource type, or as text in a charset.
 */
package com.jetbrains.tests.specification.resources

import java.nio.charset.Charset

interface FileResourceBuilder {
    fun asType(type: FileResourceType)

    fun asCharset(charset: Charset)
    /**
     * Charset.forName throws on an unknown or illegal charset name.
     */
    fun asCharset(charset: String) = asCharset(Charset.forName(charset))
}
