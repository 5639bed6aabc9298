/*
 * Checks facts about the running machine and the validation rules of port ranges. The Linux test
 * compares the reported distro id with the first ID= line of /etc/os-release. It also checks that
 * the glibc version starts with two dotted numbers, and it checks the prefixes of the summary and
 * user-agent strings. assumeTrue skips it on any other system. The port test counts a range by
 * iterating it and triggers each kind of construction failure.
 */
package com.jetbrains.app.os;

import com.jetbrains.app.network.InvalidPortRangeException;
import com.jetbrains.app.network.PortOutOfRangeException;
import com.jetbrains.app.network.PortRange;
import com.jetbrains.app.network.http.InfoKt;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class AdvancedOsInfoTest {
  /** OS facts of this machine: the distro from /etc/os-release and the glibc version read through JNA. */
  @Test
  void linuxFactsOfThisMachine() throws Exception {
    assumeTrue(System.getProperty("os.name").startsWith("Linux"));
    String osRelease = Files.readString(Path.of("/etc/os-release"));
    // Keeps the first line starting with ID= and drops its quotes, so a line ID="fedora" yields
    // fedora. orElseThrow fails the test if no such line exists.
    String id = osRelease.lines().filter(l -> l.startsWith("ID=")).findFirst().orElseThrow().substring(3).replace("\"", "");

    // On Linux the current info must be a LinuxInfo; any other class fails the test with a
    // ClassCastException here.
    LinuxInfo info = (LinuxInfo)AdvancedOsInfo.Companion.getCurrent();
    assertEquals(id, info.getDistroInfo().getId());
    assertTrue(info.getGlibcVersion().matches("\\d+\\.\\d+.*"), info.getGlibcVersion());
    // The summary starts with glibc and then distro_id, in that order, separated by a comma and a
    // space.
    assertTrue(AdvancedOsInfo.Companion.getCurrentString().startsWith("glibc=" + info.getGlibcVersion() + ", distro_id=" + id));
    assertTrue(InfoKt.userAgentString("app/1").startsWith("app/1 (Linux; "));
  }

  @Test
  void portRangeRules() {
    // Both ends are inclusive: 80..82 yields 80, 81 and 82, three ports.
    assertEquals(3, count(new PortRange(80, 82)));
    assertThrows(PortOutOfRangeException.class, () -> new PortRange(0, 10));
    assertThrows(PortOutOfRangeException.class, () -> new PortRange(1, 65536));
    // A start above the end throws a different exception from an endpoint outside 1..65535.
    assertThrows(InvalidPortRangeException.class, () -> new PortRange(20, 10));
  }

  /**
   * The range is counted by walking it as an Iterable and adding one per element.
   */
  private static int count(Iterable<Integer> range) {
    int n = 0;
    for (Integer ignored : range) n++;
    return n;
  }
}
