package calvovia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.ParseException;

import calvovia.common2.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the address bar takes for an address, and how download and quick-link URLs are parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {

    @Test
    public void addressesDomainsAndHostsAreNotSearches() {
        assertFalse(UrlUtils.isSearchUri("www.example.com/path?q=1"));
        assertFalse(UrlUtils.isSearchUri("https://example.com"));
        assertFalse(UrlUtils.isSearchUri("example.co"));
        assertFalse(UrlUtils.isSearchUri("localhost:8080/index.html"));
        assertFalse(UrlUtils.isSearchUri("nas:5000"));
        assertTrue(UrlUtils.isSearchUri("weather tomorrow"));
        assertTrue(UrlUtils.isSearchUri("localization"));
    }

    @Test
    public void webAddressFillsSchemeAndPortAndKeepsOthers() {
        WebAddress plain = new WebAddress("example.com/files/a b.zip");
        assertEquals("example.com", plain.getHost());
        assertEquals("/files/a b.zip", plain.getPath());
        assertEquals("http://example.com/files/a b.zip", plain.toString());

        assertEquals("https://example.com/", new WebAddress("example.com:443").toString());
        assertEquals("https://u:p@example.com:8443/x", new WebAddress("HTTPS://u:p@example.com:8443/x").toString());

        WebAddress noPath = new WebAddress("http://example.com");
        assertEquals("/", noPath.getPath());
        noPath.setPath("/a%20b");
        assertEquals("http://example.com/a%20b", noPath.toString());

        try {
            new WebAddress("http://example.com:99999999999/");
            fail("a port beyond int must not parse");
        } catch (ParseException expected) {
        }
    }
}
