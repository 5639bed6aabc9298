// Stand-in for the IDE host (JS debugger framework): a function in a VM.
package org.jetbrains.debugger.values

interface FunctionValue : ObjectValue
