// Stand-in for the IDE host (the Python plug-in's scientific view): the handlers of display messages, by message type.
package com.jetbrains.python.scientific.figures.display

import com.intellij.openapi.project.Project
import com.jetbrains.python.scientific.figures.Figure

interface DisplayMessageHandler {
  fun createFigure(body: String, project: Project): Figure
}

object DisplayMessageHandlerEP {
  /** The handler of a message type: it makes a figure of the message's body. */
  @JvmStatic
  fun getHandler(type: String): DisplayMessageHandler = object : DisplayMessageHandler {
    override fun createFigure(body: String, project: Project): Figure = Figure(type, body)
  }
}
