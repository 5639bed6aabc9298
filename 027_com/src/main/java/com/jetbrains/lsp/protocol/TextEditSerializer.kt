package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer

/** Writes a text edit, with its annotationId only when it is an annotated edit; reads both forms. */
public object TextEditSerializer : KSerializer<TextEdit> by TextEdit.serializer()
