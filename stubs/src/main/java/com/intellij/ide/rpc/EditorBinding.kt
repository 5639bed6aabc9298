// Stand-in for the IDE host: whether an editor was asked to be bound to the backend; no editor asks here
package com.intellij.ide.rpc

import com.intellij.openapi.editor.Editor

fun Editor.shouldBindToBackend(): Boolean = false
