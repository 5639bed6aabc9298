package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** How an inline completion was asked for: by the user, or as the user typed. */
@Serializable
public data class InlineCompletionContext(
    val triggerKind: InlineCompletionTriggerKind,
)

@Serializable(InlineCompletionTriggerKind.Serializer::class)
public enum class InlineCompletionTriggerKind(public val value: Int) {
    Invoked(1), Automatic(2);

    public class Serializer : EnumAsIntSerializer<InlineCompletionTriggerKind>("InlineCompletionTriggerKind", { it.value }, { id -> entries.getOrNull(id - 1) }, Invoked)
}
