/*
 * Covers the video cache's file-trimming policies, URL file naming and source-info store. The file
 * helper writes a zero-filled file of a given size into a temporary folder and sets its
 * modification time, so the trimming order can be steered by timestamps. The tests check which
 * files remain after a trim and that only short extensions are kept in names. They also check that
 * SqliteCache replaces an entry on a second put and that EmptyCache returns null.
 */
package com.ixtavio.videocache.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavio.videocache.HashUtils;
import com.ixtavio.videocache.SourceInfo;
import com.ixtavio.videocache.file.FileCountPolicy;
import com.ixtavio.videocache.file.FileSizePolicy;
import com.ixtavio.videocache.file.UrlFileNameGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int size, long modified) throws IOException {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // The policies under test pick files to delete by these times, oldest first.
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void sizePolicyDeletesOldestFilesFirst() throws IOException {
        File oldest = file("a", 400, 1_000_000L);
        File middle = file("b", 400, 2_000_000L);
        File newest = file("c", 400, 3_000_000L);
        // Three 400-byte files make 1200 bytes against an 800-byte limit. Removing the oldest
        // brings the total to 800, within the limit, so b and c stay.
        new FileSizePolicy(800).trim(folder.getRoot());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void countPolicyKeepsFiftyFiles() throws IOException {
        // 52 one-byte files, each one second newer than the last, so f0 and f1 are the two oldest.
        for (int i = 0; i < 52; i++) {
            file("f" + i, 1, 1_000_000L + i * 1000L);
        }
        // The count policy keeps 50 files, so the two oldest are removed.
        new FileCountPolicy().trim(folder.getRoot());
        assertEquals(50, folder.getRoot().listFiles().length);
        assertFalse(new File(folder.getRoot(), "f0").exists());
        assertFalse(new File(folder.getRoot(), "f1").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizePolicyNeedsAPositiveLimit() {
        // A limit of zero is rejected when the policy is constructed.
        new FileSizePolicy(0);
    }

    @Test
    public void urlFileNamesKeepShortExtensionsOnly() {
        UrlFileNameGenerator generator = new UrlFileNameGenerator();
        // A short extension such as mp4 is appended to the URL's hash.
        assertEquals(HashUtils.computeHash("http://h/v.mp4") + ".mp4", generator.generate("http://h/v.mp4"));
        // "longext" is too long to keep, so the name is the bare hash.
        assertEquals(HashUtils.computeHash("http://h/v.longext"), generator.generate("http://h/v.longext"));
        // The last path segment has no dot, so no extension is added; the dot in the host name is
        // not taken as one.
        assertEquals(HashUtils.computeHash("http://h.com/v"), generator.generate("http://h.com/v"));
    }

    @Test
    public void sqliteCacheStoresAndUpdatesSourceInfo() {
        SqliteCache cache = new SqliteCache(RuntimeEnvironment.getApplication());
        assertNull(cache.get("http://h/v.mp4"));
        cache.put("http://h/v.mp4", new SourceInfo("http://h/v.mp4", 10, "video/mp4"));
        // A second put for the same URL replaces the first, so get returns length 20.
        cache.put("http://h/v.mp4", new SourceInfo("http://h/v.mp4", 20, "video/mp4"));
        SourceInfo info = cache.get("http://h/v.mp4");
        assertEquals(20, info.length);
        assertEquals("video/mp4", info.mime);
        assertNull(new EmptyCache().get("http://h/v.mp4"));
    }
}
