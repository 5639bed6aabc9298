/*
 * Estimates how much data each batch of remote-rendering draw operations carries and feeds these
 * estimates to OpenTelemetry counters. gatherStatistics records the batch size and then walks each
 * operation. State changes are tallied under a State_Changes node and its per-class children, and
 * the command under a node named by its class. Shapes and images get further nested nodes, and
 * every node adds one call and its size to counters looked up by its name. Sizes are rough
 * weights, such as coordinate counts or PNG bytes divided by four, summed up the tree and reported
 * on the root node; counters are shared by all instances through the companion, while each
 * instance's node trees are reset after every operation.
 */
package com.jetbrains.thinclient.lux.statistic

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.Lux
import com.jetbrains.rd.ide.model.LxArcShape
import com.jetbrains.rd.ide.model.LxBackgroundColorStateChange
import com.jetbrains.rd.ide.model.LxBasicStroke
import com.jetbrains.rd.ide.model.LxCacheableImage
import com.jetbrains.rd.ide.model.LxCachedImage
import com.jetbrains.rd.ide.model.LxClearStateCommand
import com.jetbrains.rd.ide.model.LxClipStateChange
import com.jetbrains.rd.ide.model.LxCopyAreaCommand
import com.jetbrains.rd.ide.model.LxCubicCurveShape
import com.jetbrains.rd.ide.model.LxDiffImage
import com.jetbrains.rd.ide.model.LxDrawGlyphShapeCommand
import com.jetbrains.rd.ide.model.LxDrawGlyphTextCommand
import com.jetbrains.rd.ide.model.LxDrawImageCommand
import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawShapeCommand
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.ide.model.LxEllipseShape
import com.jetbrains.rd.ide.model.LxFillShapeCommand
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.ide.model.LxLineShape
import com.jetbrains.rd.ide.model.LxMultipleGradientPaint
import com.jetbrains.rd.ide.model.LxNonCacheableImage
import com.jetbrains.rd.ide.model.LxPaintStateChange
import com.jetbrains.rd.ide.model.LxPathShape
import com.jetbrains.rd.ide.model.LxPngImageContent
import com.jetbrains.rd.ide.model.LxPolygonShape
import com.jetbrains.rd.ide.model.LxQuadCurveShape
import com.jetbrains.rd.ide.model.LxRectShape
import com.jetbrains.rd.ide.model.LxRoundRectShape
import com.jetbrains.rd.ide.model.LxShape
import com.jetbrains.rd.ide.model.LxStateChange
import com.jetbrains.rd.ide.model.LxStrokeStateChange
import com.jetbrains.rd.ide.model.LxTransformStateChange

import io.opentelemetry.api.metrics.LongCounter

class LuxRendererStatistics {

    companion object {
        private val logger = thisLogger()
        private val meter = TelemetryManager.getMeter(Lux)
        /**
         * Counters are cached by node name alone, so a node with the same name under different
         * parents, such as LxRectShape under a clip change and under a draw command, adds to the
         * same counter pair.
         */
        private val sizeCountersMap = mutableMapOf<String, LongCounter>()
        private val callCountersMap = mutableMapOf<String, LongCounter>()
    }

    private val drawStatistics = StatisticsInfo("Draw_Commands_List")
    private val batchingStatistics = StatisticsInfo("Operation_batch_flushes")
    
    /**
     * Node in a tree of tallies: report adds to counters under its own name, while reportSub
     * creates or reuses a child by name and counts there.
     */
    private class StatisticsInfo(private val name: String) {
        private val subInfos = linkedMapOf<String, StatisticsInfo>()
        private var callCount = 0
        private var totalSize = 0

        fun report(size: Int) {
            val sizeCounter = getSizeCounter(name)
            val callCounter = getCallCounter(name)
            sizeCounter.add(size.toLong())
            callCounter.add(1.toLong())

            callCount += 1
            totalSize += size
        }

        // The call is counted before subReporter runs and the size only after, so nested reportSub
        // calls made inside the lambda, with the child as receiver, register their own calls
        // first; the returned size lets each parent sum its children.
        fun reportSub(name: String, subReporter: StatisticsInfo.() -> Int): Int {
            val subInfo = subInfos.getOrPut(name) { StatisticsInfo(name) }
            val sizeCounter = getSizeCounter(name)
            val callCounter = getCallCounter(name)
            
            subInfo.callCount += 1
            callCounter.add(1.toLong())
            
            val size = subReporter(subInfo)
            sizeCounter.add(size.toLong())
            subInfo.totalSize += size
            return size
        }

        private fun getCallCounter(name: String): LongCounter {
            return callCountersMap.getOrPut(name) {
                // Names are built from the node name, e.g.
                // lux.LuxRendererStatistics.LxRectShape.calls; each counter is built once and then
                // reused from the cache.
                val builderName = "lux.LuxRendererStatistics.$name.calls" 
                meter.counterBuilder(builderName).setUnit("1").build()
            }
        }

        private fun getSizeCounter(name: String): LongCounter {
            return sizeCountersMap.getOrPut(name) {
                val builderName = "lux.LuxRendererStatistics.$name.size"
                meter.counterBuilder(builderName).setUnit("bytes").build()}           
        }

        fun clear() {
            callCount = 0
            totalSize = 0
            subInfos.clear()
        }
    }

    /**
     * Returns the summed weight of all changes; an empty list gives 0 and reports nothing.
     */
    private fun reportStateChanges(reportInfo: StatisticsInfo, changes: List<LxStateChange>): Int {
        var size = 0

        for (change in changes) {
            size += reportInfo.reportSub("State_Changes") {
                // Each change is counted twice: on the shared State_Changes node and on a child
                // named after its class.
                reportSub( change::class.java.simpleName) {
                    when (change) {
                        is LxClipStateChange -> {
                            change.shape?.let { reportShape(this, it) } ?: 0
                        }

                        is LxPaintStateChange -> {
                            val p = change.paint
                            if (p is LxMultipleGradientPaint)
                                // A gradient with 3 colors and 3 fractions weighs 6; any other
                                // paint weighs 1.
                                p.colors.size +p.fractions.size else {

                                1
                            }
                        }

                        is LxStrokeStateChange -> {
                            val s = change.strokeShape
                            if (s is LxBasicStroke) {
                                // A basic stroke weighs the length of its dash array, 0 when it
                                // has none; other strokes weigh 1.
                                s.dash?.size ?: 0
                            } else 1
                        }

                        is LxTransformStateChange -> 6
                        is LxBackgroundColorStateChange -> 1
                        else -> 1
                    }
                }
            }
        }
        return size
    }

    private fun reportOperation(reportInfo: StatisticsInfo, operation: LxDrawOperation) {
        val stateChangeSize = reportStateChanges(reportInfo, operation.stateChanges)
        // The root node gets one report per operation whose size is state changes plus command,
        // e.g. two transform changes (12) and drawing the text abc (2 + 3 = 5) give 17.
        reportInfo.report(stateChangeSize + reportInfo.reportSub( operation.command::class.java.simpleName) {
            var size = 0
            when (val cmd = operation.command) {
                is LxDrawShapeCommand -> size = reportShape(this, cmd.shape)
                is LxFillShapeCommand -> size = reportShape(this , cmd.shape)
                is LxDrawImageCommand -> size = getImageSize( cmd.image, this)
                is LxDrawTextCommand -> size = 2 + cmd.text.length
                is LxDrawGlyphTextCommand -> size = cmd.text.length 
                is LxDrawGlyphShapeCommand -> size = reportShape(this, cmd.shape)
                is LxCopyAreaCommand -> size = 1
                is LxClearStateCommand -> size = 1
                else -> logger.warn("Unknown command: $cmd")
            }
            // An unknown command only logs a warning and weighs 0, but its call is still counted
            // under its class name.
            size
        })
    }

    private fun getImageSize(image: LxImage, info : StatisticsInfo): Int {
       // Images get their own node under the command node, named after the image class; a diff
       // image without content weighs 0.
       return info.reportSub(image::class.java.simpleName) {
            when(image) {
                is LxCachedImage -> 1
                is LxCacheableImage -> getImageContentSize(image.content)
                is LxNonCacheableImage -> getImageContentSize(image.content)
                is LxDiffImage -> image.content?.let { getImageContentSize(it) } ?: 0
                else -> {logger.warn("Unknown image: $image")
                    0}
            }
        } 
    } 

    private fun getImageContentSize(content: LxImageContent):Int {
        // PNG content weighs its byte count divided by four with integer division, so 1003 bytes
        // weigh 250; other content logs a warning and weighs 0.
        return when (content) {
            is LxPngImageContent -> content.bytes.size / 4 

            else -> { logger.warn("Unknown image: $content")
                0}
        } 
    }

    private fun reportShape(info: StatisticsInfo, shape: LxShape): Int {
        return info.reportSub(shape::class.java.simpleName) {
            getShapeSize(shape)
        }
    }

    /**
     * Fixed weights count coordinate values; a polygon with 3 points weighs 1 + 3 + 3 = 7 and a
     * path weighs 1 plus the sizes of all element segments. Unknown shapes log a warning and weigh
     * 0.
     */
    private fun getShapeSize(shape: LxShape) = when (shape) {
        is LxLineShape -> 4
        is LxRectShape -> 4
        is LxQuadCurveShape -> 6
        is LxCubicCurveShape -> 8
        is LxEllipseShape -> 4
        is LxArcShape -> 6
        is LxRoundRectShape -> 6
        is LxPolygonShape -> 1 + shape.xPoints.size + shape.yPoints.size
        is LxPathShape -> 1 + shape.elements.map { it.segment.size }.sum()  
        else -> {
            logger.warn("Unknown shape $shape")
            0
        }
    }

    fun gatherStatistics(operations: List<LxDrawOperation>) {
        // The batch node receives the operation count as its size, so an empty list still counts
        // one call of size 0.
        batchingStatistics.report(operations.size) 
        for (op in operations) {
            gatherStatistics(op)
        }
    }

    private fun gatherStatistics(operation: LxDrawOperation) {
        reportOperation(drawStatistics, operation)
        // Both local trees are reset after each operation, so their fields and children hold only
        // the latest operation while the telemetry counters keep accumulating.
        batchingStatistics.clear()
        drawStatistics.clear()
    }
}
