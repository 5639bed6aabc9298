/*
 * Delivers a type source position to a navigatable from a remote task result, converting a
 * successful model with fromModel.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.xdebugger.frame.XNavigatable
import com.jetbrains.codeWithMe.model.CodeWithMeSourcePositionModel
import com.jetbrains.rd.framework.RdTaskResult

class ComputeTypeSourcePositionHandler(private val navigatable: XNavigatable) : (RdTaskResult<CodeWithMeSourcePositionModel?>) -> Unit {
  override fun invoke(result: RdTaskResult<CodeWithMeSourcePositionModel?>) {
    // Any non-success result, or a success carrying null, is passed on as null, so
    // setSourcePosition is called once per result.
    navigatable.setSourcePosition(when {
      result is RdTaskResult.Success -> {
        result.value?.fromModel()
      }
      else -> {
        null
      }
    })
  }
}
