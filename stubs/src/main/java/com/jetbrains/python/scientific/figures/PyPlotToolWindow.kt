// Stand-in for the IDE host (the Python plug-in's scientific view): the plots tool window, which keeps the figures shown in it.
package com.jetbrains.python.scientific.figures

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class PyPlotToolWindow {
  val figures: MutableList<Figure> = CopyOnWriteArrayList()

  fun addFigure(figure: Figure) {
    figures.add(figure)
  }

  companion object {
    private val ourWindows = java.util.WeakHashMap<Project, PyPlotToolWindow>()

    @JvmStatic
    fun getInstance(project: Project): PyPlotToolWindow = synchronized(ourWindows) { ourWindows.getOrPut(project) { PyPlotToolWindow() } }
  }
}

/** A figure of the plots tool window: the message's type and body it was made from. */
class Figure(val type: String, val body: String)
