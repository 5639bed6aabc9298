/*
 * Keeps the tab presentation pushed through a composite model's tabPresentation property in editor
 * user data under a private key, and reads it back by file. bindCustomTabPresentation must run for
 * a composite before findCustomTabPresentation can return anything other than null for its file. A
 * file-name refresh is requested only when at least one editor's stored value actually changed.
 */
@file:JvmName("ThinClientEditorTabTitleProviderKt")

package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorTabPresentation
import com.jetbrains.rd.util.lifetime.Lifetime

private val CUSTOM_TAB_PRESENTATION_KEY =
    Key.create<FileEditorTabPresentation>("ThinClientEditorTabTitleProvider.customTabPresentation")

fun bindCustomTabPresentation(
    project: Project,
    composite: EditorComposite,
    compositeModel: FileEditorCompositeModel,
    lifetime: Lifetime
) {
    compositeModel.tabPresentation.advise(lifetime) { presentation ->
        var changed = false
        for (editor in composite.allEditors) {
            // The check uses equals, so an equal presentation sent again neither rewrites the data
            // nor triggers updateFileName.
            if (editor.getUserData(CUSTOM_TAB_PRESENTATION_KEY) != presentation) {
                editor.putUserData(CUSTOM_TAB_PRESENTATION_KEY, presentation)
                changed = true
            }
        }

        if (changed) {
            FileEditorManagerEx.getInstanceExIfCreated(project)?.updateFileName(composite.file)
        }
    }
}

internal fun findCustomTabPresentation(project: Project, file: VirtualFile): FileEditorTabPresentation? {
    val fileEditorManagerEx = FileEditorManagerEx.getInstanceExIfCreated(project) ?: return null
    // The first editor in the manager's list that carries a presentation wins.
    for (editor in fileEditorManagerEx.getAllEditorList(file)) {
        val userData = editor.getUserData(CUSTOM_TAB_PRESENTATION_KEY)
        if (userData != null) {
            return userData
        }
    }
    return null
}
