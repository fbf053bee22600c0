/*
 * Exercises CCAnalyse's event cache and remote settings under Robolectric, with a ConfigServer
 * stub installed as proxy so the settings request reaches it. Events are written compressed into
 * one file per level directory and read back through CompressUtil. Settings are fetched on init,
 * written to a per-app cache file and parsed into SettingStore, whose static instance is cleared
 * by reflection so each init starts empty.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elravik.compression.CompressUtil;
import com.valnetec.CCAnalyse;
import com.valnetec.stub.ConfigServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private ConfigServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        // useAsProxy makes the stub answer the HTTP requests that init makes.
        server.useAsProxy();
        resetSettingStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreStoredAndAppendedByLevel() throws Exception {
        CCAnalyse.init(activity, "app1", "ch1");
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("msgId", "42");
        // The boolean marks an event important; important and normal events land in separate
        // directories.
        CCAnalyse.onEvent("open", true);
        CCAnalyse.onEvent("click", args, true);
        CCAnalyse.onEvent("idle", false);

        JSONArray important = readEvents(EventCacheFile.getCacheDir() + "/important");
        // Both important events share one file in call order, so later events are appended rather
        // than starting a new file.
        assertEquals(2, important.length());
        assertEquals("open", important.getJSONObject(0).getString("name"));
        assertEquals("42", important.getJSONObject(1).getJSONObject("args").getString("msgId"));
        JSONArray normal = readEvents(EventCacheFile.getCacheDir() + "/normal");
        assertEquals("idle", normal.getJSONObject(0).getString("name"));
    }

    @Test
    public void settingsAreFetchedReadAndLoadedFromCacheAtNextStart() throws Exception {
        // count is a JSON number rather than a string, which the store does not read.
        server.setSettings("{\"game\":{\"level\":\"5\",\"name\":\"hx\",\"open\":\"true\",\"count\":7}}");
        // The channel holds a space and an ampersand, which must arrive form-encoded as + and %26;
        // app id, channel and package go under query keys 7, 8 and 9.
        CCAnalyse.init(activity, "app2", "ch 2&b");
        File cache = new File(FileUtil.getRootPath() + "joyCache/setting/app2/cache");
        waitFor(cache);
        assertTrue(server.getLastQuery().contains("7=app2"));
        assertTrue(server.getLastQuery().contains("8=ch+2%26b&"));
        assertTrue(server.getLastQuery().contains("9=" + activity.getPackageName()));
        assertSettings();

        // the server now refuses: the next start keeps what the cache holds
        server.setSettings(null);
        // With the store cleared and the stub answering null, the second init can only get its
        // values from the cache file; the sleep gives that load time.
        resetSettingStore();
        CCAnalyse.init(activity, "app2", "ch2");
        Thread.sleep(500);
        assertSettings();
    }

    private static void assertSettings() {
        assertEquals("hx", SettingStore.getInstance().getString("game", "name", "none"));
        // Numeric and boolean reads parse the stored strings.
        assertEquals(5, SettingStore.getInstance().getInt("game", "level", 0));
        assertTrue(SettingStore.getInstance().getBoolean("game", "open", false));
        // not a number: the default
        assertEquals(3, SettingStore.getInstance().getInt("game", "name", 3));
        // a non-string value is skipped
        assertEquals(-1, SettingStore.getInstance().getInt("game", "count", -1));
        assertEquals("d", SettingStore.getInstance().getString("other", "name", "d"));
    }

    private static JSONArray readEvents(String dir) throws Exception {
        // Expects exactly one file in the level directory and returns its decompressed JSON array.
        File[] files = new File(dir).listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        return new JSONArray(CompressUtil.decompressToString(SettingLoader.readFileBytes(files[0])));
    }

    private static void waitFor(File file) throws InterruptedException {
        // Polls for up to five seconds at 50 ms steps, then fails if the file never appeared.
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue(file.isFile());
    }

    private static void resetSettingStore() throws Exception {
        // SettingStore keeps its instance in a private static field; setting it to null makes
        // getInstance return null until init builds a new one.
        Field instance = SettingStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertNull(SettingStore.getInstance());
    }
}
