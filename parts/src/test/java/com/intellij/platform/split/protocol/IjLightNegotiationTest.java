/*
 * Encodes and decodes each handover section through the codec singleton (project declarations,
 * plugin headers, plugin requests, flags and text) and checks every value comes back equal.
 */
package com.intellij.platform.split.protocol;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The IJ-Light handover codec: what the host encodes, the light client decodes unchanged. */
class IjLightNegotiationTest {
  private static final IjLightNegotiation CODEC = IjLightNegotiation.INSTANCE;

  @Test
  void handoverSectionsSurviveTheRoundTrip() {
    List<IjLightProjectDeclaration> projects = List.of(
      new IjLightProjectDeclaration("/tmp/p1", "rd-1", "k-1", true),
      new IjLightProjectDeclaration("/tmp/p2", "rd-2", "k-2", false));
    // assertEquals on lists compares element by element in order, so both declarations and their
    // order must survive.
    assertEquals(projects, CODEC.decodeProjects(CODEC.encodeProjects(projects)));

    // a plugin without a version keeps its null through the presence flag
    List<IjLightHostPluginHeader> plugins = List.of(
      new IjLightHostPluginHeader("org.a", null, false, true),
      new IjLightHostPluginHeader("org.b", "1.2", true, false));
    assertEquals(plugins, CODEC.decodePlugins(CODEC.encodePlugins(plugins)));

    // Two lists of install requests, the second with a null version, then a list of plain plugin
    // ids.
    IjLightPluginRequests requests = new IjLightPluginRequests(
      List.of(new IjLightPluginInstallRequest("org.c", "3.0")),
      List.of(new IjLightPluginInstallRequest("org.d", null)),
      List.of("org.e"));
    IjLightPluginRequests decoded = CODEC.decodePluginRequests(CODEC.encodePluginRequests(requests));
    assertEquals(requests, decoded);
    // getAllPluginIds joins the ids of all three lists in order: org.c, then org.d, then org.e.
    assertEquals(List.of("org.c", "org.d", "org.e"), decoded.getAllPluginIds());

    assertEquals(IjLightNegotiation.FLAG_LIGHT_PEER, CODEC.decodeFlags(CODEC.encodeFlags(IjLightNegotiation.FLAG_LIGHT_PEER)));
    // The accented letter makes the text round trip cover a character outside ASCII.
    assertEquals("héllo", CODEC.decodeText(CODEC.encodeText("héllo")));
  }
}
