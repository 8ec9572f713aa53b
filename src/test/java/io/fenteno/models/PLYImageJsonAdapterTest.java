/*
 * Checks Moshi's mapping of PLYImage under the names image_key and image_url. Unknown fields are
 * ignored when reading, writing emits only those two names, and a missing image_key reads as a
 * null key.
 */
package io.fenteno.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.moshi.Moshi;

import org.junit.Test;

public class PLYImageJsonAdapterTest {

    private final Moshi moshi = new Moshi.Builder().build();

    @Test
    public void readsAndWritesBothNames() throws Exception {
        PLYImage image = moshi.adapter(PLYImage.class)
                .fromJson("{\"image_key\":\"logo\",\"image_url\":\"http://localhost/logo.png\",\"other\":1}");
        // The comparison relies on PLYImage's equals, and the extra "other" field has no effect on
        // the result.
        assertEquals(new PLYImage("logo", "http://localhost/logo.png"), image);
        assertEquals("{\"image_key\":\"logo\",\"image_url\":\"http://localhost/logo.png\"}",
                moshi.adapter(PLYImage.class).toJson(image));
    }

    @Test
    public void missingNameTakesItsDefault() throws Exception {
        // The adapter is built directly, so its own handling of a missing name is what is tested.
        PLYImage image = new PLYImageJsonAdapter(moshi).fromJson("{\"image_url\":\"u\"}");
        assertNull(image.getKey());
        assertEquals("u", image.getUrl());
    }
}
