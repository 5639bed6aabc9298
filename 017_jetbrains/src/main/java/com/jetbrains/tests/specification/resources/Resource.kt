/*
 * Models declared script resources: files of three kinds plus credentials, each linked back to a
 * ResourceProvider through parent. Files compare, equal and hash by path alone, so a Text and an
 * Image with the same path count as duplicates in a set. Credentials use data-class equality over
 * username, password and alias.
 */
package com.jetbrains.tests.specification.resources

import java.nio.charset.Charset

/**
 * A resource definition
 */
sealed class Resource {
    abstract val type: ResourceType
    abstract class File(
        val file: String,
    ) : Resource(), Comparable<File> {
        /**
         * Orders by the path string only, matching equals and hashCode.
         */
        final override fun compareTo(other: File): Int {
            return file.compareTo(other.file)
        }

        /**
         * Subclass and charset are ignored, so Text("a") equals Binary("a").
         */
        final override fun equals(other: Any?): Boolean {
            return other is File && this.file == other.file
        }

        final override fun hashCode(): Int {
            return file.hashCode()
        }

        override fun toString(): String {
            return "${this::class.java.simpleName}(file=$file)"
        }
    }

    /**
     * The charset shows only in toString and has no effect on equality.
     */
    class Text(file: String, private val charset: Charset = Charsets.UTF_8) : File(file) {
        override val type = FileResourceType.text
        override fun toString(): String {
            return "${this::class.java.simpleName}(file=$file, charset=$charset)"
        }
    }

    class Image(file: String) : File(file) {
        override val type = FileResourceType.image
    }

    class Binary(file: String) : File(file) {
        override val type = FileResourceType.binary
    }

    data class Credentials(val username: String, val password: String, val alias: String? = null) : Resource() {
        override val type = com.jetbrains.tests.specification.resources.Credentials

        override fun toString(): String {
            // The password is always masked, and alias is appended only when non-null.
            return "${this::class.java.simpleName}(username=$username, password=********${
                alias?.let { ", alias=$alias"
                }.orEmpty()})"
        }
    }

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException. It is outside both
     * equality schemes.
     */
    lateinit var parent: ResourceProvider
}
