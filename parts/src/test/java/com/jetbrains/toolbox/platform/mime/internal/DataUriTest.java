/*
 * Checks the launcher's data URI helpers and themed image reading without starting the
 * application. A DataUri built from bytes must convert back through toRawData to the same media
 * type and bytes. toRawData returns null for data it cannot decode and for a URI that is not a
 * data URI. ThemedImageResource reads through a ResourceReader, here a map lookup, and picks the
 * dark variant or the plain file and a type from the file found.
 */
package com.jetbrains.toolbox.platform.mime.internal;

import com.jetbrains.toolbox.platform.image.ImageType;
import com.jetbrains.toolbox.platform.image.internal.ImageData;
import com.jetbrains.toolbox.platform.image.internal.ThemedImageResource;
import com.jetbrains.toolbox.platform.resource.ResourceReader;
import kotlin.Pair;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The launcher app's data URIs and image resources: bytes made into a data URI read back the same, an image is read in its theme's variant. */
class DataUriTest {
  @Test
  void bytesMadeIntoADataUriReadBackTheSame() {
    // Ends with the same two bytes that the URL-safe case below decodes to.
    byte[] png = {(byte)0x89, 'P', 'N', 'G', (byte)0xfb, (byte)0xff};
    DataUri uri = DataUri.Companion.from("image/png", png);
    assertTrue(uri.getValue().startsWith("data:image/png;base64,"), uri.getValue());
    // toRawData returns a pair of media type and bytes, or null.
    Pair<String, byte[]> raw = DataUriKtKt.toRawData(uri);
    assertNotNull(raw);
    assertEquals("image/png", raw.getFirst());
    assertArrayEquals(png, raw.getSecond());
  }

  @Test
  void plainAndUrlSafeAndMalformedData() {
    // Without ";base64", the data is percent-decoded and "+" is read as a space, so "a%20b+c"
    // becomes "a b c".
    Pair<String, byte[]> text = DataUriKtKt.toRawData(new DataUri("data:text/plain,a%20b+c"));
    assertEquals("a b c", new String(text.getSecond(), StandardCharsets.UTF_8));
    // The URL-safe Base64 alphabet is accepted as well as the standard one.
    Pair<String, byte[]> urlSafe = DataUriKtKt.toRawData(new DataUri("data:application/octet-stream;base64,-_8="));
    assertArrayEquals(new byte[]{(byte)0xfb, (byte)0xff}, urlSafe.getSecond());
    // Data that is not valid Base64 gives null rather than an exception.
    assertNull(DataUriKtKt.toRawData(new DataUri("data:image/png;base64,%%%")));
    assertNull(DataUriKtKt.toRawData(new DataUri("http://example.invalid/a.png")));
  }

  @Test
  void anImageIsReadInItsThemesVariantBeforeThePlainOne() {
    Map<String, byte[]> files = Map.of("icons/run_dark.svg", new byte[]{1}, "icons/run.svg", new byte[]{2}, "icons/stop.png", new byte[]{3});
    // The reader is a map lookup, so any path not in the map reads as null.
    ResourceReader reader = files::get;
    // Asking for the dark variant reads run_dark.svg (bytes {1}); asking for the light one reads
    // run.svg (bytes {2}).
    ImageData dark = new ThemedImageResource(reader, "icons/run", null, true).readImageData(true);
    assertArrayEquals(new byte[]{1}, dark.getBytes());
    assertArrayEquals(new byte[]{2}, new ThemedImageResource(reader, "icons/run", null, true).readImageData(false).getBytes());
    // Only stop.png exists, so the image is found as PNG. Asking for SVG on the next line finds
    // nothing and returns null.
    ImageData png = new ThemedImageResource(reader, "icons/stop", null, false).readImageData(true);
    assertEquals(ImageType.PNG, png.getType());
    assertNull(new ThemedImageResource(reader, "icons/stop", ImageType.SVG, false).readImageData(true));
  }
}
