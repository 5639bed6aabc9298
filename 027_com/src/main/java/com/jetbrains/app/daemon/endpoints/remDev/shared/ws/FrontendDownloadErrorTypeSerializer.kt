/*
 * Maps each FrontendDownloadErrorType subtype to a string discriminator for the wire format and
 * back. On read, the decoder helper passes the discriminator to a lambda that picks the matching
 * subtype serializer. On write, each subtype goes through the encoder helper together with its own
 * tag. The two string tables must stay in step, so that "timeout" both decodes to and is written
 * for TimeoutError. Unknown exists only for reading: any tag not in the table becomes Unknown, but
 * writing an Unknown throws.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Hand-written polymorphic serializer, so the tag strings are fixed here rather than taken from
 * class names.
 */
object FrontendDownloadErrorTypeSerializer : KSerializer<FrontendDownloadErrorType> {
    /**
     * The descriptor is borrowed from Unknown's serializer, so every subtype reports that one
     * shape and name to the format.
     */
    override val descriptor: SerialDescriptor = FrontendDownloadErrorType.Unknown.serializer().descriptor
    /**
     * Falls back to Unknown for any unmatched discriminator instead of failing. For example, a
     * newer peer sending "disk-full" still decodes, with its payload kept in Unknown.
     */
    override fun deserialize(decoder: Decoder): FrontendDownloadErrorType = decoder.deserialize { discriminator ->
        when (discriminator) {
            "network-error" -> FrontendDownloadErrorType.NetworkError.serializer()
            "manifest-generation-error" -> FrontendDownloadErrorType.ManifestGenerationError.serializer()
            "timeout" -> FrontendDownloadErrorType.TimeoutError.serializer()
            "unsupported-archive-format" -> FrontendDownloadErrorType.UnsupportedArchiveFormatError.serializer()
            "http-error" -> FrontendDownloadErrorType.UnexpectedHttpStatusError.serializer()
            "archive-extraction-error" -> FrontendDownloadErrorType.ArchiveExtractionError.serializer()
            "file-modification-error" -> FrontendDownloadErrorType.FileModificationError.serializer()
            "archive-verification-error" -> FrontendDownloadErrorType.ArchiveVerificationError.serializer()
            "artifact-not-found" -> FrontendDownloadErrorType.ArtifactNotFoundError.serializer()
            "unexpected-error" -> FrontendDownloadErrorType.UnexpectedError.serializer()
            else -> FrontendDownloadErrorType.Unknown.serializer()
        }
    }

    /**
     * This when is an expression body with no else branch, so the compiler makes every subtype
     * appear here. Adding a subtype also needs a matching tag in deserialize. Each tag must equal
     * the string that deserialize maps back to the same class, as with UnexpectedHttpStatusError
     * and "http-error".
     */
    override fun serialize(encoder: Encoder, value: FrontendDownloadErrorType) = when (value) {
        is FrontendDownloadErrorType.FileModificationError ->
            encoder.serialize(
                FrontendDownloadErrorType.FileModificationError.serializer(), value, "file-modification-error")
        is FrontendDownloadErrorType.ArtifactNotFoundError ->
            encoder.serialize(
                FrontendDownloadErrorType.ArtifactNotFoundError.serializer(), value, "artifact-not-found")
        is FrontendDownloadErrorType.TimeoutError ->
            encoder.serialize(
                FrontendDownloadErrorType.TimeoutError.serializer(), value, "timeout")
        is FrontendDownloadErrorType.UnexpectedHttpStatusError ->
            encoder.serialize(
                FrontendDownloadErrorType.UnexpectedHttpStatusError.serializer(), value, "http-error")
        is FrontendDownloadErrorType.NetworkError ->
            encoder.serialize(
                FrontendDownloadErrorType.NetworkError.serializer(), value, "network-error")
        is FrontendDownloadErrorType.ArchiveExtractionError ->
            encoder.serialize(
                FrontendDownloadErrorType.ArchiveExtractionError.serializer(), value, "archive-extraction-error")
        is FrontendDownloadErrorType.ArchiveVerificationError ->
            encoder.serialize(
                FrontendDownloadErrorType.ArchiveVerificationError.serializer(), value, "archive-verification-error")
        is FrontendDownloadErrorType.UnsupportedArchiveFormatError ->
            encoder.serialize(
                FrontendDownloadErrorType.UnsupportedArchiveFormatError.serializer(), value, "unsupported-archive-format")
        is FrontendDownloadErrorType.ManifestGenerationError ->
            encoder.serialize(
                FrontendDownloadErrorType.ManifestGenerationError.serializer(), value, "manifest-generation-error")
        is FrontendDownloadErrorType.UnexpectedError ->
            encoder.serialize(
                FrontendDownloadErrorType.UnexpectedError.serializer(), value, "unexpected-error")
        is FrontendDownloadErrorType.Unknown -> error("Cannot serialize Unknown")
    }
}
