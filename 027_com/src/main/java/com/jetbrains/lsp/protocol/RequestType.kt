package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer

/** A request of the language server protocol: its method name and the serializers of its params, result and error data. */
class RequestType<Params, Result, ErrorData>(
    val method: String,
    val paramsSerializer: KSerializer<Params>,
    val resultSerializer: KSerializer<Result>,
    val errorSerializer: KSerializer<ErrorData>,
)
