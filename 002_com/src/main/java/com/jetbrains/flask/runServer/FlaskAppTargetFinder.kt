/*
 * Gathers a Python file's top-level variables, plus top-level functions under Flask 1.0, as
 * candidate app targets, then keeps only those whose type (a function's return type) is the Flask
 * class or inherits from it. Names decide which candidates are auto-detectable, by
 * version-dependent rules.
 */
package com.jetbrains.flask.runServer

import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.extensions.getSdk
import com.jetbrains.extensions.isNameMatches
import com.jetbrains.extensions.python.inherits
import com.jetbrains.flask.FlaskFQNamesProvider
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.TypeEvalContext

private fun isTargetResolvesToFlask(target: FlaskAppTarget, context: TypeEvalContext): Boolean {
    // A target whose element no longer exists is dropped.
    val element: PyTypedElement = target.element ?: return false
    val type = if (element is PyFunction) context.getReturnType(element) else context.getType(element)
    val type1 = type as? PyClassType ?: return false
    val pyClass = type1.pyClass
    return FlaskFQNamesProvider.FLASK_CLASS.isNameMatches(pyClass) || pyClass.inherits(context, FlaskFQNamesProvider.FLASK_CLASS)
}

fun PyFile.getFlaskApps(
    context: TypeEvalContext,
    sdk: Sdk? = ModuleUtil.findModuleForPsiElement(this)?.getSdk()
): List<FlaskAppTarget> {
    // A missing SDK or unknown version counts as 1.0, the case that considers the most candidates.
    val version = if (sdk != null) sdk.getFlaskVersion() ?: FlaskVersion.V_1_0 else FlaskVersion.V_1_0
    val targets: MutableList<FlaskAppTarget> = ArrayList<FlaskAppTarget>()
    for (target in topLevelAttributes) {
        val name = target.name ?: continue
        // For example, under 1.0 a variable named application is auto-detectable, while under
        // other versions only app is.
        val autoDetectable = name == "app" || version == FlaskVersion.V_1_0 && name == "application"
        targets.add(FlaskAppTarget(autoDetectable, name, target))
    }
    if (version == FlaskVersion.V_1_0) {
        for (func in topLevelFunctions) {
            val name = func.name ?: continue
            val autoDetectable = name in setOf("create_app", "make_app")
            targets.add(FlaskAppTarget(autoDetectable, name, func))
        }
    }
    // Candidates that are not auto-detectable stay in the list when they resolve to Flask; the
    // flag only marks the preferred names.
    return targets.filter { isTargetResolvesToFlask(it, context) }
}
