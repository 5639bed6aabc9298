package org.jetbrains.plugins.notebooks.jupyter.debugger

/** Takes the text a kernel command printed (stream text or an error's traceback). */
fun interface OutputConsumer {
  fun handle(text: String)
}
