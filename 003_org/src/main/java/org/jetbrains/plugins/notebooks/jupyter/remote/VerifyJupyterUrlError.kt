package org.jetbrains.plugins.notebooks.jupyter.remote

/** A Jupyter server URL that can't be connected to: malformed, or refused by the server; the message tells the user why. */
class VerifyJupyterUrlError(message: String) : Exception(message)
