// Stand-in for the IDE host: the notebook visualization module's messages (its texts are not here: a message is its key).
package org.jetbrains.plugins.notebooks.visualization.r;

public final class VisualizationBundle {
  public static String message(String key, Object... params) {
    return key;
  }
}
