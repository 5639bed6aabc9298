/*
 * Drives StandaloneFirefoxVm through a Netty EmbeddedChannel. Sources are added to its script
 * manager while the scriptAdded events are collected. Then the source request is read from the
 * channel's outbound side, and a reply is written inbound in two pieces. Finally the test checks
 * the disconnect request before and after a tab actor is set.
 */
package com.jetbrains.firefox;

import com.jetbrains.firefox.rdp.Source;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.Script;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StandaloneFirefoxVmTest {
  @Test
  void registersAnnouncedSourcesAndLoadsTheirTextOverTheProtocol() {
    EmbeddedChannel firefox = new EmbeddedChannel();
    List<Script> added = new ArrayList<>();
    StandaloneFirefoxVm vm = new StandaloneFirefoxVm(new DebugEventListener() {
      @Override
      public void scriptAdded(Script script, String sourceMapUrl) {
        added.add(script);
      }
    }, firefox);
    FirefoxScriptManager scripts = vm.getScriptManager();
    scripts.addScript(source("a1", "http://localhost:8000/app.js", false));
    // Adding actor a1 twice must report it only once, and the eval, self-hosted and
    // XPCOMUtilsBundle sources must not be reported at all.
    scripts.addScript(source("a1", "http://localhost:8000/app.js", false));
    scripts.addScript(source("a2", "debugger eval code", false));
    scripts.addScript(source("a3", "self-hosted", false));
    scripts.addScript(source("a4", "XPCOMUtilsBundle", false));
    scripts.addScript(source("a5", "http://localhost:8000/lib.js", true));
    assertEquals(List.of("http://localhost:8000/app.js", "http://localhost:8000/lib.js"), added.stream().map(s -> s.getUrl().toExternalForm()).toList());
    // The black-boxed lib.js is still reported, with type NATIVE.
    assertEquals(Script.Type.NATIVE, added.get(1).getType());

    String[] text = new String[1];
    // The callback stores the text in an array so the lambda can write to it; it stays null until
    // a whole reply has been decoded.
    scripts.getSource(scripts.findScriptById("a1")).then(t -> text[0] = t);
    ByteBuf sent = firefox.readOutbound();
    // Packets carry a length prefix: the JSON body is 27 ASCII characters, hence 27:.
    assertEquals("27:{\"to\":\"a1\",\"type\":\"source\"}", sent.toString(StandardCharsets.UTF_8));

    String reply = "{\"from\":\"a1\",\"source\":\"var é;\"}";
    // The prefix counts UTF-8 bytes: the body is 31 characters, but é takes two bytes, so the
    // prefix is 32.
    String packet = reply.getBytes(StandardCharsets.UTF_8).length + ":" + reply;
    // The first 7 characters, 32:{"fr, hold the prefix and only part of the body, so nothing may
    // be delivered yet.
    firefox.writeInbound(Unpooled.copiedBuffer(packet.substring(0, 7), StandardCharsets.UTF_8));
    assertNull(text[0]);
    firefox.writeInbound(Unpooled.copiedBuffer(packet.substring(7), StandardCharsets.UTF_8));
    // The second piece completes the 32 bytes, and the decoded text keeps the é intact.
    assertEquals("var é;", text[0]);

    // createDisconnectRequest returns null until a tab actor is set; after that it builds a detach
    // request addressed to that actor.
    assertNull(vm.createDisconnectRequest());
    vm.setTabActor("tab1");
    assertEquals("{\"to\":\"tab1\",\"type\":\"detach\"}", vm.createDisconnectRequest().toJson());
  }

  private static Source source(String actor, String url, boolean blackBoxed) {
    return new Source() {
      @Override public String actor() { return actor; }
      @Override public String url() { return url; }
      @Override public boolean isBlackBoxed() { return blackBoxed; }
    };
  }
}
