/*
 * Gives each document an AtomicInteger, created on first access, and treats the document as bound
 * while that counter is above zero.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.rd.util.userData
import java.util.concurrent.atomic.AtomicInteger

private val Document.bindingCounter : AtomicInteger by userData { AtomicInteger() }

fun Document.isBound() = bindingCounter.get() > 0
