/*
 * Updates auto-upload and remote-change notification when a project's trust changes, ignoring
 * projects already disposed.
 */
package com.jetbrains.plugins.webDeployment

import com.intellij.ide.trustedProjects.TrustedProjectsListener
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.conflicts.RemoteChangeNotifier

class WebDeploymentTrustListener : TrustedProjectsListener {
  override fun onProjectTrusted(project: Project) {
    if (project.isDisposed) return

    if (AutoUploadComponent.getShouldBeListeningAndDefaultServers(project).first) {
      AutoUploadComponent.getInstance(project).addOrRemoveListener(project)
    }
    RemoteChangeNotifier.getInstance(project).update(project)
  }

  override fun onProjectUntrusted(project: Project) {
    if (project.isDisposed) return

    // getServiceIfCreated returns null when the component was never created, so nothing is created
    // just to update its listener.
    project.getServiceIfCreated(AutoUploadComponent::class.java)?.addOrRemoveListener(project)
  }
}
