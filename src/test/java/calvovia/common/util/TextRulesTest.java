package calvovia.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.stream.JsonReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The text rules the helpers keep for their callers: digests that name version folders, file-name
 * splitting, date strings, data: URIs and streamed JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void md5GivesLowerHexAndItsMiddleSixteen() throws IOException {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5_32("abc"));
        assertEquals("3cd24fb0d6963f7d", MD5.MD5_16("abc"));
        File file = mTemp.newFile("downloader.js");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(MD5.MD5_32("abc"), MD5.getFileMD5(file));
    }

    @Test
    public void fileNamesSplitAtTheLastDotWithTheDotInTheSuffix() {
        assertEquals("clip.final", FileNameUtils.getFilePrefix("clip.final.mp4"));
        assertEquals(".mp4", FileNameUtils.getFileSuffix("clip.final.mp4"));
        assertEquals("mp4", FileNameUtils.getFileNameExtension("clip.final.mp4"));
        assertEquals("README", FileNameUtils.getFilePrefix("README"));
        assertEquals("", FileNameUtils.getFileSuffix("README"));
        assertEquals("", FileNameUtils.getFileNameExtension("dir.v2/README"));
    }

    @Test
    public void datesUseSlashesForListsAndDashesForPrefs() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        assertEquals("2024/03/05", DateUtil.parseTimeWithSlash(c.getTimeInMillis()));

        Calendar now = Calendar.getInstance();
        String today = String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals(today, DateUtil.getCurrentDate());
    }

    @Test
    public void dataUriDecodesBase64AndPercentEscapes() throws MalformedURLException {
        assertTrue(DataUri.isDataUri("DATA:image/png;base64,AAEC"));
        assertFalse(DataUri.isDataUri("http://example.com/a.png"));

        DataUri png = new DataUri("data:image/png;base64,AAEC");
        assertEquals("image/png", png.getMimeType());
        assertArrayEquals(new byte[]{0, 1, 2}, png.getData());

        DataUri text = new DataUri("data:,Hello%2C%20World");
        assertEquals("text/plain", text.getMimeType());
        assertEquals("Hello, World", new String(text.getData(), StandardCharsets.UTF_8));

        try {
            new DataUri("data:text/plain;base64");
            fail("a data URI without a comma must not parse");
        } catch (MalformedURLException expected) {
        }
    }

    private static class Item {
        final String name;

        Item(String name) {
            this.name = name;
        }
    }

    private static class ItemFactory extends JsonUtil.DeserializeFactory<Item> {
        @Override
        public Item deserialize(JsonReader reader) throws IOException {
            String name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.nextName().equals("name")) {
                    name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new Item(name);
        }
    }

    @Test
    public void jsonUtilReadsArraysAndMapsThroughTheFactory() throws IOException {
        JsonReader reader = new JsonReader(new StringReader(
                "{\"engines\":[\"google\",\"bing\"],\"items\":[{\"name\":\"a\"},{\"name\":\"b\",\"x\":1}],"
                        + "\"data\":{\"g\":{\"name\":\"Google\"}},\"none\":null}"));
        reader.beginObject();
        reader.nextName();
        assertArrayEquals(new String[]{"google", "bing"}, JsonUtil.deserializeArray(reader));
        reader.nextName();
        Item[] items = JsonUtil.deserializeArray(reader, new ItemFactory(), Item.class);
        assertEquals(2, items.length);
        assertEquals("b", items[1].name);
        reader.nextName();
        HashMap<String, Item> map = JsonUtil.deserializeMap(reader, new ItemFactory());
        assertEquals("Google", map.get("g").name);
        reader.nextName();
        assertNull(JsonUtil.deserializeArray(reader));
        reader.endObject();
    }
}
