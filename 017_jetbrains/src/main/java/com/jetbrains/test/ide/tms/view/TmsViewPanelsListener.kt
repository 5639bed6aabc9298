/*
 * Callback notified with a connection descriptor and project once content is displayed.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor

interface TmsViewPanelsListener {
  fun contentIsDisplayedFor(connectionDescriptor: TmsConnectionDescriptor, relatedProject: Project)
}
