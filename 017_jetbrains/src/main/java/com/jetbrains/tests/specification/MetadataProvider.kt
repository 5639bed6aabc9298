/*
 * Exposes metadata as a read-only map whose values may be null.
 */
package com.jetbrains.tests.specification

interface MetadataProvider {

    val metadata: Map<String, String?>
}
