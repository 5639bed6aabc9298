package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * A kernel a notebook runs on, as in the notebook's "kernelspec" metadata and the server's /api/kernelspecs.
 */
interface JupyterKernelSpec {
  val displayName: String
  val language: String
  val name: String
  val argv: List<String>?
}
