/*
 * Converts the sealed FileChange family to and from JSON by the shape of each object. On output,
 * each subclass is encoded with its own serializer, and the file operations get an added "kind"
 * field of create, rename or delete, while TextDocumentEdit is written unchanged. On input, the
 * "kind" value picks the subclass serializer, and an object without "kind" is read as
 * TextDocumentEdit. Both directions work only with JSON formats.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonPrimitive

@Suppress("InvalidSerializableInternal")
@InternalSerializationApi
@Serializer(FileChange::class)
internal object FileChangeSerializer : KSerializer<FileChange> {
    /**
     * Declares the four subclasses under a sealed kind for tools that inspect descriptors; the
     * encoding itself builds JSON trees and never walks these elements.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor("FileChange", PolymorphicKind.SEALED) {
        element("TextDocumentEdit", TextDocumentEdit.serializer().descriptor)
        element("CreateFile", CreateFile.serializer().descriptor)
        element("RenameFile", RenameFile.serializer().descriptor)
        element("DeleteFile", DeleteFile.serializer().descriptor)
    }

    override fun serialize(
        encoder: Encoder,
        value: FileChange
    ) {
        // Only a JsonEncoder offers the Json instance and encodeJsonElement needed to edit the
        // object tree, so any other encoder fails with IllegalArgumentException.
        require(encoder is JsonEncoder) { "FileChange can only be serialized to JSON" }
        val json = encoder.json
        // Each file-operation branch casts the subclass output to JsonObject and adds "kind";
        // Map.plus keeps the right-hand pair, so the tag replaces any "kind" key already produced.
        encoder.encodeJsonElement(
            when (value) {
                is TextDocumentEdit ->
                    json.encodeToJsonElement<TextDocumentEdit>(value)
                is CreateFile ->
                    JsonObject((json.encodeToJsonElement<CreateFile>(value) as JsonObject) + ("kind" to JsonPrimitive("create")))
                is RenameFile ->
                    JsonObject(
                        (json.encodeToJsonElement<RenameFile>(value) as JsonObject)
                            + ("kind" to JsonPrimitive("rename"))
                    )
                is DeleteFile ->
                    JsonObject(
                        (json.encodeToJsonElement<DeleteFile>(value) as JsonObject)
                            + ("kind" to JsonPrimitive("delete"))
                    )
            }
        )
    }

    override fun deserialize(decoder: Decoder): FileChange {
        require(decoder is JsonDecoder) { "FileChange can only be deserialized from JSON" }
        val obj = decoder.decodeJsonElement()

        // Arrays and strings fail here. For {"kind":"rename",...} the rename serializer runs, and
        // an unknown kind throws instead of falling back to TextDocumentEdit.
        require(obj is JsonObject) { "Expected JsonObject for FileChange" }
        val json = decoder.json

        // A missing "kind" means the element is a TextDocumentEdit
        return obj["kind"]?.jsonPrimitive?.content?.let { kind ->
            when (kind) {
                "create" -> json.decodeFromJsonElement(CreateFile.serializer(), obj)
                "rename" -> json.decodeFromJsonElement(RenameFile.serializer(), obj)
                "delete" -> json.decodeFromJsonElement(DeleteFile.serializer(), obj)
                else -> throw SerializationException("Unknown FileChange kind: $kind")
            }
        } ?: json.decodeFromJsonElement(TextDocumentEdit.serializer(), obj)
    }
}
