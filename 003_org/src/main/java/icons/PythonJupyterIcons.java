/*
 * Holds the Jupyter icon set as static constants, all loaded through the private load helper when
 * the class first initializes. Touching any one field therefore loads every icon in the class.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonJupyterIcons {
  /**
   * The paths use the dotted folder name com.jetbrains.python.jupyter literally; resource lookup
   * does not turn dots into slashes, so the folder must carry exactly that name.
   */
  @NotNull public static final Icon AddJupyterConnection          = load("icons/com.jetbrains.python.jupyter/addJupyterConnection.svg",          1621476409, 2);
  @NotNull public static final Icon ClearOutputs                  = load("icons/com.jetbrains.python.jupyter/clearOutputs.svg",                  1350677640, 2);
  /**
   * Flags are 0 here, where most neighbours use 2; the value goes to the loader as is, and this
   * class gives it no meaning of its own.
   */
  @NotNull public static final Icon Jupyter                       = load("icons/com.jetbrains.python.jupyter/jupyter.svg",                       1417251038, 0);
  @NotNull public static final Icon JupyterNotebookRunning        = load("icons/com.jetbrains.python.jupyter/jupyterNotebookRunning.svg",        280494287, 0);
  @NotNull public static final Icon JupyterRunning                = load("icons/com.jetbrains.python.jupyter/jupyterRunning.svg",                505548764, 0);
  /**
   * Cache keys are plain ints and may be negative; they are only handed on, never compared or
   * computed here.
   */
  @NotNull public static final Icon Kernel                        = load("icons/com.jetbrains.python.jupyter/kernel.svg",                        -2138375615, 2);
  @NotNull public static final Icon MergeCellAbove                = load("icons/com.jetbrains.python.jupyter/mergeCellAbove.svg",                615287557, 2);
  @NotNull public static final Icon MergeCellBelow                = load("icons/com.jetbrains.python.jupyter/mergeCellBelow.svg",                -797443730, 2);
  @NotNull public static final Icon MergeCells                    = load("icons/com.jetbrains.python.jupyter/mergeCells.svg",                    1802287503, 2);
  @NotNull public static final Icon RestartKernel                 = load("icons/com.jetbrains.python.jupyter/restartKernel.svg",                 -2016570880, 2);
  @NotNull public static final Icon RunAndAdd                     = load("icons/com.jetbrains.python.jupyter/runAndAdd.svg",                     595286499, 2);
  @NotNull public static final Icon RunAndSelect                  = load("icons/com.jetbrains.python.jupyter/runAndSelect.svg",                  585756620, 2);
  /**
   * Renaming or moving an SVG means changing its literal path here, because nothing checks the
   * path at compile time.
   */
  @NotNull public static final Icon RunningPythonNotebook         = load("icons/com.jetbrains.python.jupyter/runningPythonNotebook.svg",         -100271874, 0);
  @NotNull public static final Icon SplitCell                     = load("icons/com.jetbrains.python.jupyter/splitCell.svg",                     1969562550, 2);
  @NotNull public static final Icon StatusBarJupyter              = load("icons/com.jetbrains.python.jupyter/statusBarJupyter.svg",              1462738402, 0);
  @NotNull public static final Icon ToolWindowJupyter             = load("icons/com.jetbrains.python.jupyter/toolWindowJupyter.svg",             1184118789, 2);

  /**
   * Resolves each path with this class's class loader, so the SVG files must be on that loader's
   * classpath.
   */
  @NotNull private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PythonJupyterIcons.class.getClassLoader(), cacheKey, flags);
  }
}
