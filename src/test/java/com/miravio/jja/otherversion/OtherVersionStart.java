/*
 * Gives every test in this package one shared mod host, plus a way to read the mixin config from
 * the test classpath.
 */
package com.miravio.jja.otherversion;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import host.JjaHostExample;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;


/** Starts the mod once for these tests. */
final class OtherVersionStart {
    /**
     * Null until the first call to host(); after that it is shared by every test that calls it.
     */
    private static JjaHostExample host;

    private OtherVersionStart() {
    }

    /**
     * Synchronized so that concurrent callers still start the host only once; later calls reuse
     * it.
     */
    static synchronized JjaHostExample host() {
        if (host == null) {
            host = JjaHostExample.start(false);
        }
        return host;
    }

    /** Whether jja.mixins.json names the mixin in its common "mixins" list. */
    static boolean commonMixin(String name) {
        // Parses the file on every call, and the try-with-resources block closes the reader even
        // when parsing throws.
        try (InputStreamReader reader = new InputStreamReader(
                OtherVersionStart.class.getResourceAsStream("/jja.mixins.json"), StandardCharsets.UTF_8)) {
            JsonArray mixins = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins");
            return mixins.contains(new JsonPrimitive(name));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
