/*
 * Checks that JsonParser's getters and builders fall back instead of throwing: the getters return
 * the given default, and the builders return an empty object or array, when the object is null,
 * the key is absent, the value is JSON null or the text is not JSON.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void defaultsOnAbsentKeysAndNullObjects() throws Exception {
		JSONObject object = new JSONObject("{\"name\":\"Ana\",\"count\":3,\"flag\":true,\"none\":null}");
		assertEquals("Ana", JsonParser.getString(object, "name", "-"));
		// The number 3 is converted to the text "3" rather than falling back.
		assertEquals("3", JsonParser.getString(object, "count", "-"));
		assertEquals("-", JsonParser.getString(object, "missing", "-"));
		// A key present with a JSON null value is treated like a missing key.
		assertEquals("-", JsonParser.getString(object, "none", "-"));
		assertEquals("-", JsonParser.getString(null, "name", "-"));
		assertEquals(3, JsonParser.getInt(object, "count", 7));
		assertEquals(7, JsonParser.getInt(object, "missing", 7));
		assertEquals(7, JsonParser.getInt(null, "count", 7));
		assertTrue(JsonParser.getBoolean(object, "flag", false));
		assertFalse(JsonParser.getBoolean(null, "flag", false));

		// getJSONObject takes JSON text, not a JSONObject, and gives an empty object for a missing
		// key.
		assertEquals(0, JsonParser.getJSONObject(object.toString(), "missing").length());
		assertEquals(0, JsonParser.getJSONObject(null, "name").length());
		assertEquals(0, JsonParser.getJSONArray("not json", "list").length());
		assertEquals(0, JsonParser.createJSONArray(null).length());
		// Empty text still yields a new object that accepts puts.
		JSONObject created = JsonParser.createJSONObject("");
		created.put("k", "v");
		assertEquals("v", created.getString("k"));
		assertEquals("Ana", JsonParser.createJSONObject(object.toString()).getString("name"));
	}
}
