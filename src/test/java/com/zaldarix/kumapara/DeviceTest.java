/*
 * Checks the static device and app helpers the game calls: version info and fresh UUIDs, free
 * storage sizes read through StatFs, the external storage path by mount state, text width measured
 * with native graphics, strcut chunking and an asset folder listing.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elrario.lib.CCTSLProjectApplication;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class DeviceTest extends GameTest {
    @Test
    public void deviceAndAppInfo() {
        launch();
        assertEquals("1.0", CCTSLProjectApplication.getAppVer());
        assertEquals(1, CCTSLProjectApplication.getAppVerCode());
        String uuid = CCTSLProjectApplication.getUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // Every call returns a new random UUID, and the first one must survive parsing and
        // printing unchanged.
        assertNotEquals(uuid, CCTSLProjectApplication.getUUID());

        // registerStats takes total, free and available block counts; 512 available blocks for the
        // data directory and 256 for external storage let each flag value of
        // getInternalMemoryAvailableSize be told apart.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 512);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 256);
        assertEquals(512L * ShadowStatFs.BLOCK_SIZE, CCTSLProjectApplication.getInternalMemoryAvailableSize(false));
        assertEquals(256L * ShadowStatFs.BLOCK_SIZE, CCTSLProjectApplication.getInternalMemoryAvailableSize(true));
        // Available data blocks times BLOCK_SIZE, divided by 1024 twice, gives megabytes as a
        // float, compared within 0.0001.
        assertEquals(512f * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, Kumapara.GetStorageAvailableCapacity(), 0.0001f);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), Kumapara.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(Kumapara.getExternalStorageDirectory());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textWidthGrowsWithTextAndSize() {
        // Native graphics mode gives real font metrics, so widths are compared only by order: more
        // text or a bigger size must measure wider.
        float short10 = CCTSLProjectApplication.getStringWidth("ab", "sans-serif", 10f);
        float long10 = CCTSLProjectApplication.getStringWidth("abcd", "sans-serif", 10f);
        float long20 = CCTSLProjectApplication.getStringWidth("abcd", "serif", 20f);
        assertTrue(short10 > 0 && long10 > short10 && long20 > long10);
        // Measuring the same text, font and size again must give exactly the same width.
        assertEquals(long10, CCTSLProjectApplication.getStringWidth("abcd", "sans-serif", 10f), 0f);
    }

    @Test
    public void strcutAndFileList() {
        // strcut splits into chunks of the given length under keys index_0, index_1 and so on:
        // "abcdefg" by 3 gives abc, def, g, and the exact multiple "abcdef" still ends with an
        // empty third chunk.
        assertEquals("{\"index_0\":\"abc\",\"index_1\":\"def\",\"index_2\":\"g\"}", CCTSLProjectApplication.strcut("abcdefg", 3));
        assertEquals("{\"index_0\":\"abc\",\"index_1\":\"def\",\"index_2\":\"\"}", CCTSLProjectApplication.strcut("abcdef", 3));
        launch();
        // Needs a launched app so the "maps" asset folder can be listed, with its files in order.
        assertEquals("{\"index_0\":\"one.txt\",\"index_1\":\"two.txt\"}", CCTSLProjectApplication.getFileList("maps"));
    }
}
