// Stand-in for the IDE host (the Python plug-in): whether a class has one of a provider's qualified names.
package com.jetbrains.extensions

import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyClass

fun FQNamesProvider.isNameMatches(pyClass: PyClass): Boolean = pyClass.qualifiedName?.let { it in names } ?: false
