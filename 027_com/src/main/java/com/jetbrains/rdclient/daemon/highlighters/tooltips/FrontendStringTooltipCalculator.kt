/*
 * Keeps the plain tooltip text for one model id. Rich tooltip models are turned into text. Reading
 * tooltip first calls the inherited calculateTooltip and then returns the stored text.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rd.ide.model.RichTooltipModel
import com.jetbrains.rd.ide.model.StringTooltipModel
import com.jetbrains.rd.ide.model.TooltipModel
import com.jetbrains.rd.ui.util.toText

class FrontendStringTooltipCalculator(modelId: Long, provider: FrontendTooltipProvider) :
  FrontendTooltipCalculator(modelId, provider) {
  private var _tooltip: String? = null

  val tooltip: String?
    get() {
      calculateTooltip()
      return _tooltip
    }


  /**
   * Any other model type, including null, leaves the previously stored text unchanged.
   */
  override fun updateData(tooltipModel: TooltipModel?) {
    when (tooltipModel) {
      is StringTooltipModel -> {
        _tooltip = tooltipModel.text
      }

      is RichTooltipModel -> {
        _tooltip = tooltipModel.richText.toText()
      }


      else -> {}
    }
  }
}
