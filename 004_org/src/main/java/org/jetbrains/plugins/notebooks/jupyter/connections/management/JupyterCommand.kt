package org.jetbrains.plugins.notebooks.jupyter.connections.management

/** What a Jupyter command line does: start a server, or list the running ones. */
enum class JupyterCommand { START, LIST }

/**
 * The Jupyter programs a Python environment may hold, by file name: `jupyter` takes the sub-command `notebook`,
 * `jupyter-notebook` is the notebook command itself.
 */
enum class JupyterExecutable(val executable: String) {
  UNIX("jupyter"),
  WINDOWS("jupyter-notebook"),
}

/** No Jupyter command line can be made: no interpreter, or no Jupyter in it. */
class JupyterCommandLineException(message: String) : Exception(message)
