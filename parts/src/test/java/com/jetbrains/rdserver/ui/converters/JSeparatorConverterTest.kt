/*
 * Converts a Swing separator into the control a client receives and checks that its orientation
 * survives a round trip through the rd serializers. For each orientation, the control is written
 * polymorphically into a byte buffer and read back as a BeControl. That control must come out as a
 * BeSeparator with the matching grid orientation.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSeparator
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy
import javax.swing.JSeparator
import javax.swing.SwingConstants

class JSeparatorConverterTest {
  /** A separator keeps its orientation in the control sent to a client, and the control reads back from the wire as a separator. */
  @Test
  fun separatorKeepsItsOrientationOverTheWire() {
    // The session is a proxy whose every method returns null, so this test passes only if
    // converting a separator needs nothing from the session.
    val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientAppSession::class.java)) { _, _, _ -> null } as ClientAppSession
    val options = TrackOptions(session)
    val converter = JSeparatorConverter()
    val serializers = Serializers()
    // Registering the IdeRoot model types lets the serializers write the control with its type id
    // and map that id back to BeSeparator when reading.
    IdeRoot.register(serializers)
    val ctx = SerializationCtx(serializers, mapOf())

    for ((swing, expected) in listOf(SwingConstants.HORIZONTAL to GridOrientation.Horizontal, SwingConstants.VERTICAL to GridOrientation.Vertical)) {
      val control = converter.convert(JSeparator(swing), options, Lifetime.Eternal)
      val buffer = ByteArrayBuffer(16)
      serializers.writePolymorphic(ctx, buffer, control)
      // A fresh buffer over the written bytes is read from its start.
      val read = serializers.readPolymorphic(ctx, ByteArrayBuffer(buffer.getArray()), BeControl)
      assertEquals(expected, assertInstanceOf(BeSeparator::class.java, read).orientation)
    }
  }
}
