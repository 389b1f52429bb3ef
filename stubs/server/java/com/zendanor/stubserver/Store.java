package com.zendanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in server (see StubServer). The stub server's state: named lists of JSON objects,
 * seeded from seed.json and changed in memory.
 */
public class Store {
    private final JsonObject root;

    Store(JsonObject seed) {
        root = seed;
    }

    /** The list of that name, made empty when absent. */
    public synchronized JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The seed's object of that name. */
    public synchronized JsonObject object(String name) {
        return root.getAsJsonObject(name);
    }

    /** The first object of the list whose field has the value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject byId(String name, String field, int id) {
        return find(name, field, String.valueOf(id));
    }

    /** Adds the object under the next free id in the given field, and returns that id. */
    public synchronized int add(String name, String idField, JsonObject o) {
        int max = 0;
        for (JsonElement e : list(name)) {
            max = Math.max(max, e.getAsJsonObject().get(idField).getAsInt());
        }
        o.addProperty(idField, max + 1);
        list(name).add(o);
        return max + 1;
    }

    public synchronized boolean remove(String name, JsonObject o) {
        return list(name).remove(o);
    }
}
