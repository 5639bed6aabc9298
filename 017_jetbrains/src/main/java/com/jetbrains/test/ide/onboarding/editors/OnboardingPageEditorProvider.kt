/*
 * Opens files whose file type is named "OnboardingPageVirtualFile" in an OnboardingPageEditor. It
 * works during indexing because it is DumbAware, and it hides the platform's default editor.
 */
package com.jetbrains.test.ide.onboarding.editors

import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OnboardingPageEditorProvider : FileEditorProvider, DumbAware {
    companion object {
        private const val EDITOR_TYPE_ID = "OnboardingPageEditor"
    }

    override fun accept(project: Project, file: VirtualFile): Boolean {
        // The match compares the file type's name string, so a file type with any other name is
        // rejected.
        return file.fileType.name == "OnboardingPageVirtualFile"
    }

    override fun createEditor(project: Project, file: VirtualFile): OnboardingPageEditor {
        return OnboardingPageEditor(file)
    }

    override fun getEditorTypeId(): String {
        return EDITOR_TYPE_ID
    }

    override fun getPolicy(): FileEditorPolicy {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR
    }
}
