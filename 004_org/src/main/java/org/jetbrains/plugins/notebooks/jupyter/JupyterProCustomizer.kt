/*
 * A JupyterCustomizer that overrides nothing and keeps all of the interface's default behavior.
 */
package org.jetbrains.plugins.notebooks.jupyter

class JupyterProCustomizer : JupyterCustomizer
