/*
 * A modal dialog that asks for a target module, a package and an "override existing" checkbox.
 * Construction sets the title and then calls the overridden `init`. That call builds the form
 * through `createCenterPanel` and connects the package field's browse button to a
 * `PackageChooserDialog`. Validation checks the module first, then the package. Pressing OK saves
 * the package text to recent entries before the dialog closes. After `isOK`, callers read
 * `selectedPackageName` and `guessDirectory`.
 */
package com.jetbrains.test.ide.testgen.actions.support

import com.intellij.application.options.ModulesComboBox
import com.intellij.ide.util.PackageChooserDialog
import com.intellij.ide.util.PackageUtil
import com.intellij.openapi.module.JavaModuleType
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.ui.RecentsManager
import com.intellij.ui.ReferenceEditorComboWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder
import com.jetbrains.test.ide.TmsBundle
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The package editor's history and `doOKAction` share this key, so accepted packages show up in
 * the editor's recent list.
 */
private const val PACKAGE_RECENTS_KEY = "ChooseDestinationDialog.Package.RECENTS_KEY"

class ChooseDestinationDialog(private val myProject: Project, title: String?) : DialogWrapper(myProject) {

  private val myOverrideFilesCheckBox = JBCheckBox()
  private val myModulesChooser = ModulesComboBox()
  private val myPackageEditor = ReferenceEditorComboWithBrowseButton(null, "", myProject, false, PACKAGE_RECENTS_KEY)

  private val selectedModule: Module?
    get() = myModulesChooser.selectedModule

  val selectedPackageName: String?
    get() = myPackageEditor.text

  init {
    setTitle(title)
    // The property initializers above are declared earlier and so have already run. This means
    // `init` and `createCenterPanel` find the components non-null.
    init()
  }

  override fun init() {
    super.init()
    myPackageEditor.addActionListener {
      val s = TmsBundle.message("dialog.title.choose.package")
      // The browse action requires a selected module: `!!` throws if the module combo is empty.
      val chooser = PackageChooserDialog(s, selectedModule!!)
      chooser.selectPackage(myPackageEditor.text)
      if (chooser.showAndGet()) {
        // If the chooser is confirmed with no selection, or is cancelled, the current text stays
        // unchanged.
        val p = chooser.selectedPackage ?: return@addActionListener
        myPackageEditor.text = p.qualifiedName
      }
    }
  }

  override fun createCenterPanel(): JComponent? {
    myModulesChooser.fillModules(myProject)
    // The first Java-type module is preselected. If there are none, the combo keeps whatever
    // `fillModules` selected.
    val modules = ModuleUtil.getModulesOfType(myProject, JavaModuleType.getModuleType())
    if (!modules.isEmpty()) {
      myModulesChooser.selectedModule = modules.iterator().next()
    }

    val builder = FormBuilder.createFormBuilder()
    // The module row is shown only when the project has two or more suitable destination source
    // roots. With a single root, the preselected module is used without being shown.
    if (JavaProjectRootsUtil.getSuitableDestinationSourceRoots(myProject).size > 1) {
      builder.addLabeledComponent(JLabel(TmsBundle.message("target.module")), myModulesChooser)
    }
    return builder
      .addLabeledComponent(JLabel(TmsBundle.message("target.package")), myPackageEditor)
      .addLabeledComponent(JLabel(TmsBundle.message("override.existing")), myOverrideFilesCheckBox)
      .panel
  }

  override fun doValidate(): ValidationInfo? {
    return if (selectedModule == null)
      ValidationInfo(TmsBundle.message("dialog.message.module.not.specified"))
    else if (selectedPackageName == null)
      ValidationInfo(TmsBundle.message("dialog.message.package.not.specified"))
    else null
  }

  override fun doOKAction() {
    // This is recorded before `super.doOKAction()` closes the dialog, so the entry is kept only
    // for accepted choices.
    RecentsManager.getInstance(myProject).registerRecentEntry(PACKAGE_RECENTS_KEY, selectedPackageName)
    super.doOKAction()
  }

  fun guessDirectory(): PsiDirectory? {
    // This returns null when no directory for the package can be found in the module.
    return PackageUtil.findPossiblePackageDirectoryInModule(selectedModule, selectedPackageName)
  }
}
