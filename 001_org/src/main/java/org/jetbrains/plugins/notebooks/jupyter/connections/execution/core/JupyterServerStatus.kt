package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

/**
 * The last status a Jupyter server reported.
 */
class JupyterServerStatus
