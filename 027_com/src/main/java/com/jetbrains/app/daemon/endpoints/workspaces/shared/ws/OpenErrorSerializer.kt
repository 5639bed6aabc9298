/*
 * Converts OpenError values to and from the wire by a string tag. Encoding sends each known case
 * to the shared serialize helper along with its tag, which matches that case's SerialName.
 * Decoding gives the shared deserialize helper a lambda that maps the tag it reads to the
 * serializer for that case. The mapping is one-way for Unknown: any unrecognised tag decodes to
 * it, but encoding it throws.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object OpenErrorSerializer : KSerializer<OpenError> {
    /**
     * Reuses the Unknown case's descriptor, so the outer type and the catch-all report the same
     * shape.
     */
    override val descriptor: SerialDescriptor = OpenError.Unknown.serializer().descriptor

    override fun serialize(encoder: Encoder, value: OpenError) {
        // The when is exhaustive over the sealed interface, so adding a case forces a new branch
        // here and in deserialize.
        when (value) {
            is OpenError.MethodNotFoundError -> encoder.serialize(
                OpenError.MethodNotFoundError.serializer(),
                value,
                "method-not-found",
            )
            is OpenError.DefaultMethodNotFoundError -> encoder.serialize(
                OpenError.DefaultMethodNotFoundError.serializer(),
                value,
                "default-method-not-found",
            )
            is OpenError.FailedToOpenError -> encoder.serialize(
                OpenError.FailedToOpenError.serializer(),
                value,
                "failed-to-open",
            )
            is OpenError.WorkspaceNotFoundError -> encoder.serialize(
                OpenError.WorkspaceNotFoundError.serializer(),
                value,
                "workspace-not-found",
            )
            is OpenError.Unknown -> error("Cannot serialize Unknown")
        }
    }

    override fun deserialize(decoder: Decoder): OpenError {
        // Any unmatched tag, for example "quota-exceeded", selects the Unknown serializer, so
        // decoding does not fail on tags it does not know.
        return decoder.deserialize { discriminator ->
            when (discriminator) {
                "method-not-found" -> OpenError.MethodNotFoundError.serializer()
                "default-method-not-found" -> OpenError.DefaultMethodNotFoundError.serializer()
                "failed-to-open" -> OpenError.FailedToOpenError.serializer()
                "workspace-not-found" -> OpenError.WorkspaceNotFoundError.serializer()
                else -> OpenError.Unknown.serializer()
            }
        }
    }
}
