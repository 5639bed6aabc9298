// Stand-in for the IDE host: how the usage view shows one usage (its text in styled chunks, plain text, tooltip, icon).
package com.intellij.usages;

import javax.swing.Icon;

public interface UsagePresentation {
  TextChunk[] getText();

  String getPlainText();

  String getTooltipText();

  Icon getIcon();
}
