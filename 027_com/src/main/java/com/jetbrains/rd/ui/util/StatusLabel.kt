/*
 * Shows a short status message as a pill-shaped badge with colours set by a status kind. Until the
 * first update it is invisible. updateStatus turns the message into trimmed HTML, shows the badge
 * only for non-Normal kinds and stores the kind's colours. paintComponent then fills a rounded
 * rectangle in the stored background before the label paints its text on top.
 */
package com.jetbrains.rd.ui.util

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ExperimentalUI
import com.intellij.util.ui.GraphicsUtil
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D
import javax.swing.JLabel

open class StatusLabel : JLabel() {
    private var myBackground: Color? = null
    private var myForeground: Color? = null

    init {
        border = JBUI.Borders.empty(0, if (ExperimentalUI.isNewUI()) 7 else 5)
        if (ExperimentalUI.isNewUI()) {
            font = font.deriveFont(font.size - 1.0f)
        } else {
            font = JBUI.Fonts.smallFont()
        }
        // Hidden until updateStatus receives a kind other than Normal.
        isVisible = false
        isOpaque = true
        myBackground = background
        myForeground = foreground
    }

    /**
     * Setting this keeps the label's real foreground and the cached copy in step.
     */
    private var myForegroundValue: Color?
        get() = myForeground
        set(value) {
            foreground = value
            myForeground = value
        }

    fun updateStatus(kind: StatusLabelKind, txt: String) {
        text = prepLabelText(txt)
        isVisible = kind != StatusLabelKind.Normal
        myBackground = kind.background
        myForegroundValue = kind.foreground
        // Turning opacity off stops JLabel from filling a plain rectangle over the rounded
        // background that paintComponent draws first.
        isOpaque = false
    }

    // Strips HTML, shortens the text and wraps NUM_REGEX matches in code tags using the editor font.
    private fun prepLabelText(txt: String): String {
        // Quotes are escaped because the font name is placed inside a double-quoted CSS value in
        // the style attribute.
        val theFont = StringUtil.escapeQuotes(EditorColorsManager.getInstance().getGlobalScheme().getEditorFontName())
        // Tags are removed before truncation, so markup doesn't count toward the 44-character
        // limit. Longer text is cut to 44 characters with an ellipsis before the matches are
        // wrapped.
        val preparedText = NUM_REGEX.replace(StringUtil.first(StringUtil.removeHtmlTags(txt, true), 44, true)) { match ->
            HtmlChunk.tag("code")
                .attr("style", "font-family:\"$theFont\";font-size:96%")
                .addText(match.value)
                .toString()
        }
        return "<html><body>$preparedText</body></html>"
    }

    override fun paintComponent(g: Graphics?) {
        val config = GraphicsUtil.setupAAPainting(g)

        val g2d = g as Graphics2D
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        // Using the full height as the arc makes the ends fully round; a 20-pixel-high label gets
        // 20-pixel corner arcs.
        val arcSize = height.toFloat()

        g2d.color = myBackground
        val area = RoundRectangle2D.Float(0.0f, 0.0f, width.toFloat(), height.toFloat(), arcSize, arcSize)
        g2d.fill(area)
        config.restore()

        // Called after the fill so the text is drawn on top of the pill background.
        super.paintComponent(g)
    }
}
