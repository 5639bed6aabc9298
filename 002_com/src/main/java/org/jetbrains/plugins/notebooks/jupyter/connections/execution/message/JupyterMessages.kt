/*
 * Builds execute-input message content that holds the given source under the "value" key.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

fun createExecuteInputContent(input: String) = JsonObject().apply { addProperty("value", input) }
