package com.jetbrains.rd.ui.bindable.views.utils

import java.awt.LayoutManager
import javax.swing.JPanel

/**
 * A panel whose children are views of BeControls; tools that outline BeControls (the Lux area painter) recognise it.
 */
open class BeControlsAccessibleJPanel(layout: LayoutManager?) : JPanel(layout)
