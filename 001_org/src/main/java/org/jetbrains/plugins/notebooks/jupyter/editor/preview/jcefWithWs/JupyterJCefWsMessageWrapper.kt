/*
 * Base class holding the message type string that subclasses dispatch on.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

open class JupyterJCefWsMessageWrapper(val type: String)
