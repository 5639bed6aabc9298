// Stand-in for the IDE host: the highlighting level of each file of a project (full highlighting unless set).
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

public final class HighlightingSettingsPerFile {
  private final Project myProject;
  private final Map<PsiFile, FileHighlightingSetting> mySettings = new WeakHashMap<>();

  public HighlightingSettingsPerFile(Project project) {
    myProject = project;
  }

  public static HighlightingSettingsPerFile getInstance(Project project) {
    return project.getService(HighlightingSettingsPerFile.class);
  }

  public synchronized FileHighlightingSetting getHighlightingSettingForRoot(PsiElement root) {
    return mySettings.getOrDefault(root.getContainingFile(), FileHighlightingSetting.FORCE_HIGHLIGHTING);
  }

  /** Sets the level of the root's file; the project's listeners hear of it. */
  public void setHighlightingSettingForRoot(PsiElement root, FileHighlightingSetting setting) {
    synchronized (this) {
      mySettings.put(root.getContainingFile(), setting);
    }
    myProject.getMessageBus().syncPublisher(FileHighlightingSettingListener.SETTING_CHANGE).settingChanged(root, setting);
  }
}
