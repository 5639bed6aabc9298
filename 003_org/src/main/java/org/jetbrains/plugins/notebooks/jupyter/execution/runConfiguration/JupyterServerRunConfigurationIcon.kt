package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import icons.PythonJupyterIcons
import javax.swing.Icon

/** The icon of Jupyter server run configurations: Jupyter's. */
internal fun createJupyterRunConfigurationIcon(): Icon = PythonJupyterIcons.ToolWindowJupyter
