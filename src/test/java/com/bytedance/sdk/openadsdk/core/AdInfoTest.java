/*
 * Checks AdInfo's JSON in both directions, along with its equality. The toJson output is flattened
 * to its leaf values, so the checks do not depend on key names or nesting. parseJson is fed an
 * AnyKeyJson, and equality must follow name and app id while ignoring title.
 */
package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoTest {
    /**
     * Walks the tree depth-first and appends every leaf; for {"a":{"b":[1,"x"]}}, out receives 1
     * and "x". Objects and arrays themselves are never added.
     */
    private static void collect(Object value, List<Object> out) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                collect(obj.get(it.next()), out);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collect(((JSONArray) value).get(i), out);
            }
        } else {
            out.add(value);
        }
    }

    @Test
    public void toJsonWritesTheMaterialsAndParseJsonReadsTheAdBack() throws Exception {
        AdInfo ad = new AdInfo();
        ad.setName("ad-1");
        ad.setTitle("Title");
        ad.setPrimaryItem(new AdItem("http://127.0.0.1/main.png", 640, 320));
        ad.addItem(new AdItem("http://127.0.0.1/extra.png", 100, 50));
        List<Object> values = new ArrayList<>();
        collect(ad.toJson(), values);
        assertTrue(values.contains("http://127.0.0.1/main.png"));
        assertTrue(values.contains("http://127.0.0.1/extra.png"));
        // contains(640) boxes to Integer, so it matches only if the width was written as an int,
        // not as a long or a string.
        assertTrue(values.contains(640));
        assertTrue(values.contains("ad-1"));

        AdInfo parsed = new AdInfo();
        // Every string key answers "pkg" and every int key answers 1, so name, package name and
        // download URL all come out as "pkg".
        parsed.parseJson(new AnyKeyJson(1, "pkg"));
        assertEquals(4, parsed.getState());
        assertEquals("pkg", parsed.getName());
        assertEquals("pkg", parsed.getDownloadInfo().getPackageName());
        assertEquals("pkg", parsed.getDownloadInfo().getDownloadUrl());
    }

    @Test
    public void equalityUsesNameAndAppId() {
        AdInfo a = new AdInfo();
        a.setName("n");
        a.setAppId("1");
        AdInfo b = new AdInfo();
        b.setName("n");
        b.setAppId("1");
        b.setTitle("other");
        assertEquals(a, b);
        b.setAppId("2");
        assertNotEquals(a, b);
    }

    @Test
    public void anItemWithoutUrlIsLeftOutOfTheJson() throws Exception {
        AdInfo ad = new AdInfo();
        // An empty URL must drop the whole item from the JSON, width included.
        ad.setPrimaryItem(new AdItem("", 640, 320));
        List<Object> values = new ArrayList<>();
        collect(ad.toJson(), values);
        assertTrue(!values.contains(640));
    }
}
