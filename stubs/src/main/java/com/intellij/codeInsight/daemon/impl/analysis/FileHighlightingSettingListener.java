// Stand-in for the IDE host: hears of a file's highlighting level being changed.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiElement;
import com.intellij.util.messages.Topic;

public interface FileHighlightingSettingListener {
  Topic<FileHighlightingSettingListener> SETTING_CHANGE = Topic.create("file highlighting setting", FileHighlightingSettingListener.class);

  void settingChanged(PsiElement root, FileHighlightingSetting setting);
}
