/*
 * Offers a small DSL for adding resources to a ResourceReceiver. Direct functions call resource at
 * once. file(file) and username instead return builders that add nothing until asType, asCharset
 * or password is called. The text, image and binary shortcuts go through that builder, so each
 * ends in exactly one resource call.
 */
package com.jetbrains.tests.specification.resources

import java.nio.charset.Charset

/**
 * Maps each FileResourceType to its Resource subclass, and text gets the UTF-8 default.
 */
fun ResourceReceiver.file(file: String, type: FileResourceType) = resource(
    when (type) {
        FileResourceType.text -> Resource.Text(file)
        FileResourceType.image -> Resource.Image(file)
        FileResourceType.binary -> Resource.Binary(file)
    }
)
/**
 * For example, text("a.txt", "ISO-8859-1") resolves the name via Charset.forName, then adds
 * Text("a.txt", that charset).
 */
fun ResourceReceiver.text(file: String, charset: String = Charsets.UTF_8.name()) = file(file).asCharset(charset)
fun ResourceReceiver.image(file: String) = file(file).asType(FileResourceType.image)
fun ResourceReceiver.binary(file: String) = file(file).asType(FileResourceType.binary)
fun ResourceReceiver.credentials(username: String, password: String, alias: String? = null) = resource(
    Resource.Credentials(username, password, alias)
)

fun ResourceReceiver.file(file: String, charset: Charset) = resource(Resource.Text(file, charset))
/**
 * If neither builder method is called, nothing is added.
 */
fun ResourceReceiver.file(file: String) = object: FileResourceBuilder {
    override fun asType(type: FileResourceType) {
        // The qualified this calls the receiver's type-based file overload, not the builder's own
        // asType.
        this@file.file(file, type)
    }

    override fun asCharset(charset: Charset) {
        this@file.file(file, charset)
    }
}

/**
 * Credentials added through password never carry an alias.
 */
fun ResourceReceiver.username(username: String) = object : CredentialsResourceBuilder {
    override fun password(password: String) {
        this@username.credentials(username, password)
    }
}
