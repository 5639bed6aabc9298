// Stand-in for the IDE host: a client's rich text as the usage view's text chunks (each part plain; the models carry no styles here).
package com.jetbrains.rdclient.util.idea.ui

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.usages.TextChunk
import com.jetbrains.rd.ide.model.RichTextModel

fun RichTextModel.toTextChunks(): List<TextChunk> = parts.map { TextChunk(TextAttributes(), it.text) }
