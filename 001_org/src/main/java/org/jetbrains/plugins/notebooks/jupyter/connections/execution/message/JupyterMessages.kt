/*
 * Builds the content of an execute-input message, holding the input text under "value".
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

import org.jetbrains.plugins.notebooks.jackson

fun createExecuteInputContent(input: String): ObjectNode =
  jackson.createObjectNode().put("value", input)
