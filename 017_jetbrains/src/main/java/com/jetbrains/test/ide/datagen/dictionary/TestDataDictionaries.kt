/*
 * Holds the shared dictionaries as an IntelliJ service, and each file dictionary is read from the
 * testDataDictionaries resource folder only on its first access.
 */
package com.jetbrains.test.ide.datagen.dictionary

import com.intellij.openapi.components.Service

@Service
internal class TestDataDictionaries {
    companion object {
        private const val resourceDir = "testDataDictionaries"
    }

    val names by lazy { FileDictionary("$resourceDir/names.txt") }
    val surnames by lazy { FileDictionary("$resourceDir/surnames.txt") }
    val cities by lazy { FileDictionary("$resourceDir/cities.txt") }
    val countries by lazy { FileDictionary("$resourceDir/countries.txt") }
    val words by lazy { FileDictionary("$resourceDir/words.txt") }
    /**
     * A fixed in-memory list, so no resource is read.
     */
    val streetPostfix by lazy { ListDictionary(listOf("Road", "Street", "St")) }
    /**
     * Unlike the other members, this is kept as a path string rather than a loaded dictionary.
     */
    val loremPath = "$resourceDir/lorem.txt"
}
