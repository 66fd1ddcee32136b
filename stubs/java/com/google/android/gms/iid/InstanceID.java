package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for GMS InstanceID (play-services-iid, not served): issues a registration token per
 * (authorized entity, scope), keeps it until it is deleted, and deletes it. The tokens are made here
 * (random, kept in the app's preferences); no push service knows them.
 */
public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.tokens";

    private static InstanceID sInstance;

    private final SharedPreferences mTokens;

    private InstanceID(Context context) {
        mTokens = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = key(authorizedEntity, scope);
        String token = mTokens.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            // The first call for a key only writes to preferences, so it cannot fail for lack of
            // network as the GMS getToken can.
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (!mTokens.edit().putString(key, token).commit()) {
                throw new IOException("Token could not be stored");
            }
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        if (!mTokens.edit().remove(key(authorizedEntity, scope)).commit()) {
            throw new IOException("Token could not be deleted");
        }
    }

    private static String key(String authorizedEntity, String scope) {
        return authorizedEntity + "|" + scope;
    }
}
