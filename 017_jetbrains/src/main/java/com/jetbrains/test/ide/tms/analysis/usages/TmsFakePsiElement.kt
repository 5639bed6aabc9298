/*
 * Wraps a test-specification element as a synthetic PSI element so IDE usage views can show it. It
 * has no parent or containing file, and it always reports itself valid. Its name and icon come
 * from the wrapped element, and its project is the one passed in.
 */
package com.jetbrains.test.ide.tms.analysis.usages

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntheticElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestManagementArea
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import javax.swing.Icon

internal class TmsFakePsiElement(
  private val myProject: Project,
  private val tmsElement: IdentifiableTestSpecificationElement
) : FakePsiElement(), SyntheticElement {

  /**
   * Gives "<link> Title" when TmsElementLink yields a link for the element, and just the title
   * otherwise.
   */
  override fun getName() = buildString {
    TmsElementLink.elementLinkOrNull(tmsElement)?.let { append("$it ") }
    append(tmsElement.title)
  }

  /**
   * Areas and suites share the generic folder icon, and any other element kind gets no icon.
   */
  override fun getIcon(open: Boolean): Icon? = when (tmsElement) {
    is TestCase -> TestManagementIcons.TmsTestCase
    is TestPlan -> TestManagementIcons.TmsTestPlan
    is TestRun -> TestManagementIcons.TmsTestRun
    is TestManagementArea, is TestSuite -> AllIcons.Nodes.Folder
    else -> null
  }

  override fun getParent() = null

  override fun getProject() = myProject

  override fun getContainingFile(): PsiFile? = null

  override fun isValid() = true
}
