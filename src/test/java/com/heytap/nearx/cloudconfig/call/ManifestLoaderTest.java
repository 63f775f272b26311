/*
 * Checks how the manifest loader turns a plugins config bean into TapManifest lists. The cases are
 * a bean carrying an error code, a missing path, an empty directory, and a directory with an
 * encoded manifest where only one of its two plugin files exists. A further case covers a listener
 * told of a config change. The plugins helper sets the file path the loader reads, and each
 * loading case reads the first manifest returned.
 */
package com.heytap.nearx.cloudconfig.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.bean.ManifestRequest;
import com.heytap.nearx.cloudconfig.bean.PluginInfo;
import com.heytap.nearx.cloudconfig.bean.TapManifest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;

public class ManifestLoaderTest {
    private static ConfigBean plugins(String path) {
        // Every constructor argument except the file path is fixed across the tests.
        ConfigBean bean = new ConfigBean(null, "plugins", 3, 5, false, false, null, 0);
        bean.setFilePath(path);
        return bean;
    }

    @Test
    public void failedLoadIsReportedAsAManifestWithItsCode() throws Exception {
        ConfigBean bean = plugins("/nonexistent");
        // With error code -2 the test expects one manifest named after the config, with artifact
        // version -3 and code 2.
        bean.setErrorCode(-2);
        List<TapManifest> manifests = new ManifestLoader(bean).loadManifests(new ManifestRequest(TapManifest.class));
        assertEquals(1, manifests.size());
        assertEquals("plugins", manifests.get(0).getArtifactId());
        assertEquals(-3, manifests.get(0).getArtifactVersion());
        assertEquals(2, manifests.get(0).getCode());
    }

    @Test
    public void withoutCachedFilesAnEmptyManifestComesBack() throws Exception {
        List<TapManifest> manifests = new ManifestLoader(plugins("/nonexistent"))
                .loadManifests(new ManifestRequest(TapManifest.class));
        // A missing path gives a manifest with no artifact id and an empty plugin list, not an
        // empty result.
        assertNull(manifests.get(0).getArtifactId());
        assertTrue(manifests.get(0).getPluginList().isEmpty());
    }

    @Test
    public void cacheDirectoryWithoutManifestGivesAnEmptyManifest() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        List<TapManifest> manifests = new ManifestLoader(plugins(dir.getPath()))
                .loadManifests(new ManifestRequest(TapManifest.class));
        assertEquals(1, manifests.size());
        assertTrue(manifests.get(0).getPluginList().isEmpty());
    }

    @Test
    public void pluginWithoutACachedFileKeepsTheOthersLoaded() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        // The file name is read by reflection from the private constant, so the test writes the
        // manifest exactly where the loader looks.
        Field name = ManifestLoader.class.getDeclaredField("MANIFEST_FILE_NAME");
        name.setAccessible(true);
        // The manifest lists camera and maps, in that order.
        Files.write(new File(dir, (String) name.get(null)).toPath(), TapManifest.ADAPTER.encode(new TapManifest("plugins", 5,
                Arrays.asList(new PluginInfo("camera", 1, null), new PluginInfo("maps", 1, null)), null, false, 0)));
        // Only camera gets a <name>.apk file next to the manifest.
        File camera = new File(dir, "camera.apk");
        Files.write(camera.toPath(), new byte[]{1});
        List<PluginInfo> plugins = new ManifestLoader(plugins(dir.getPath()))
                .loadManifests(new ManifestRequest(TapManifest.class)).get(0).getPluginList();
        // The plugin order is kept. The cached camera file resolves to its absolute path, while
        // maps stays listed with a null path.
        assertEquals(camera.getAbsolutePath(), plugins.get(0).getPluginPath());
        assertEquals("maps", plugins.get(1).getPluginName());
        assertNull(plugins.get(1).getPluginPath());
    }

    @Test
    public void listenerHearsOfTheCacheDirectoryOnceLoaded() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        ConfigBean bean = plugins(dir.getPath());
        ManifestLoader loader = new ManifestLoader(bean);
        List<File> heard = new ArrayList<>();
        loader.setListener((name, file) -> {
            heard.add(file);
            return Unit.INSTANCE;
        });
        // Setting the listener alone reports nothing.
        assertTrue(heard.isEmpty());
        // The state is marked UPDATED before the change call. The test expects the listener to get
        // the cache directory at that point.
        bean.setState(ConfigStatus.UPDATED);
        loader.onConfigChanged("plugins", 6, dir.getPath());
        assertEquals(dir, heard.get(0));
    }
}
