// Stand-in for the IDE host (the Python plug-in): whether a class inherits from a class of a provider's names.
package com.jetbrains.extensions.python

import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

@Suppress("UNUSED_PARAMETER")
fun PyClass.inherits(context: TypeEvalContext, parent: FQNamesProvider): Boolean = parent.names.any { isSubclass(it) }
