/*
 * A read-only file editor that shows one profiler session's statistics in a Swing panel. When the
 * editor is constructed, its init block builds that panel from the file's profileStats and ties
 * the ProfilerView's lifetime to the editor through Disposer. All three component getters return
 * that one panel. Editor state, modification tracking and listener registration are fixed values
 * or no-ops.
 */
package com.jetbrains.python.profiler

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.JPanel

class ProfilerSessionEditor(val project: Project, val file: ProfilerSessionVirtualFileImpl) :
    UserDataHolderBase(),
    FileEditor {

        /**
         * Assigned once in the init block at the end of the class, before any getter can be
         * called.
         */
        private val profilerSessionComponent: JComponent

        fun getProfilerSessionComponent(): JComponent {
            return profilerSessionComponent
        }

        override fun getComponent(): JComponent {
            return profilerSessionComponent;
        }

        override fun getPreferredFocusedComponent(): JComponent? {
            return profilerSessionComponent;
        }

        override fun getName(): String {
            return file.name;
        }

        /**
         * Returns the shared empty state, so no position is saved per file, and setState ignores
         * whatever state is restored.
         */
        override fun getState(level: FileEditorStateLevel): FileEditorState {
            return FileEditorState.INSTANCE
        }

        override fun setState(state: FileEditorState) {
            return
        }

        /**
         * The editor never reports unsaved changes, so closing it never prompts the user to save.
         */
        override fun isModified(): Boolean {
            return false
        }

        override fun isValid(): Boolean {
            return true
        }

        override fun selectNotify() {
        }

        override fun deselectNotify() {
        }

        override fun addPropertyChangeListener(listener: PropertyChangeListener) {
        }

        override fun removePropertyChangeListener(listener: PropertyChangeListener) {
        }

        override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? {
            return null;
        }

        override fun getCurrentLocation(): FileEditorLocation? {
            return null;
        }

        override fun getStructureViewBuilder(): StructureViewBuilder? {
            return null;
        }

        override fun dispose() {
        }

        /**
         * The view is registered under parent before init runs, so it is already tied to parent's
         * lifetime even if init fails.
         */
        fun createProfilerSessionComponent(project: Project, profileStats: ProfileStats, parent: Disposable): JComponent {
            val viewPanel = JPanel(BorderLayout())
            val profilerView = ProfilerView()
            Disposer.register(parent, profilerView)
            profilerView.init(project, profileStats)
            viewPanel.add(profilerView.mainPanel);

            return viewPanel
        }

        /**
         * Passing this as parent means the ProfilerView is disposed when this editor is disposed
         * through Disposer, even though dispose() here is empty.
         */
        init {
            profilerSessionComponent = createProfilerSessionComponent(project, file.profileStats, this)
        }
}
