package com.velsavan.encrypt;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Entry for wrapped (encrypted) configs of the shape {content, key, crc}. This build carries no
 * decoder: a wrapped config is refused and stays undecoded, so callers fall back to a plain
 * config.
 */
public class EncryptManager {
    private static final EncryptManager instance = new EncryptManager();

    private Context context;

    public static EncryptManager getInstance() {
        return instance;
    }

    private EncryptManager() {
    }

    public void init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("EncryptManager.init needs an activity");
        }
        context = activity.getApplicationContext();
    }

    /**
     * Always throws: the wrapper is checked for its three parts, and its content is not decoded.
     */
    public String decrypt(JsonObject wrapped) {
        if (context == null) {
            throw new IllegalStateException("EncryptManager is not initialized");
        }
        if (wrapped == null || !wrapped.has("content") || !wrapped.has("key") || !wrapped.has("crc")) {
            throw new IllegalArgumentException("not a wrapped config: content, key and crc are needed");
        }
        throw new UnsupportedOperationException("no decoder for wrapped configs in this build; the config stays undecoded");
    }
}
