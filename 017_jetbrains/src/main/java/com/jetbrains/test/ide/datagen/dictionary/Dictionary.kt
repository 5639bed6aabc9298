/*
 * Declares one string source; the implementations here return a random entry on each read.
 */
package com.jetbrains.test.ide.datagen.dictionary

internal interface Dictionary {
    val any: String
}
