package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID

/**
 * Element of UpdateOutputs.
 */
data class Output(val id: UUID, val output: ObjectNode)
