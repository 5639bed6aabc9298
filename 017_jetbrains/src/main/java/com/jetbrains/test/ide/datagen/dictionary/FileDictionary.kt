/*
 * Reads a classpath text file into lines at construction and returns a uniformly random line on
 * each read of any.
 */
package com.jetbrains.test.ide.datagen.dictionary

import java.util.concurrent.ThreadLocalRandom

@Suppress("UnstableApiUsage")
internal class FileDictionary(resourcePath: String) : Dictionary {
    /**
     * Throws IllegalStateException during construction if the resource cannot be found.
     */
    private val data = javaClass.classLoader.getResource(resourcePath)?.readText()?.split("\n") ?: error("Can't load dictionary: '$resourcePath'")
    private val size: Int = data.size

    override val any: String get() = if (size > 0) data[ThreadLocalRandom.current().nextInt(0, size)] else ""
}
