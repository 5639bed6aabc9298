package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol

/**
 * Gets this protocol's extension, calling create only when none exists yet.
 */
val IProtocol.uIAutomationInteractionModel get() = getOrCreateExtension(UIAutomationInteractionModel::class) { @Suppress("DEPRECATION") UIAutomationInteractionModel.create(lifetime, this) }

/**
 * The same extension, for the callers that ask for it as a function.
 */
@JvmName("getUIAutomationInteractionModelOf")
fun IProtocol.getUIAutomationInteractionModel(): UIAutomationInteractionModel = uIAutomationInteractionModel
