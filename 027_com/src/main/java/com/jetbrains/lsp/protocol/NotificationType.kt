package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer

/** A notification of the language server protocol: its method name and the serializer of its params. */
class NotificationType<Params>(
    val method: String,
    val paramsSerializer: KSerializer<Params>,
)
