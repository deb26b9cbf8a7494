/*
 * Keeps Google sign-in data in one private preferences file, shared by the whole process.
 * getInstance creates the single Storage under the static lock, wrapping the application context.
 * The account and options getters build a prefixed key with genKey, read the raw JSON through
 * getFromStore under the instance lock, and parse it. No read path throws for missing or bad data;
 * each returns null instead, so callers must treat null as "nothing usable stored".
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * One instance per process. The static lock guards creating it, and the instance lock guards
 * preference reads.
 */
public final class Storage {
    /**
     * Null until the first getInstance call, and read or written only while sLock is held.
     */
    private static Storage sInstance;
    private static final Lock sLock;
    private final Lock mLock;
    private final SharedPreferences mPrefs;

    static {
        sLock = new ReentrantLock();
    }

    private Storage(Context context) {
        super();
        this.mLock = new ReentrantLock();
        // Mode 0 is Context.MODE_PRIVATE, so other apps cannot open the file.
        this.mPrefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Builds the preference key as "prefix:suffix", e.g. "googleSignInAccount" and "abc" give
     * "googleSignInAccount:abc".
     */
    private static String genKey(String prefix, String suffix) {
        String separator = String.valueOf(":");
        // The builder is presized to the exact length of the three parts. A null part would be
        // appended as the text "null", which the public getters avoid by rejecting empty keys
        // first.
        return new StringBuilder(String.valueOf(prefix).length() + String.valueOf(separator).length() + String.valueOf(suffix).length()).append(prefix).append(separator).append(suffix).toString();
    }

    /**
     * Returns null for an empty or null key, a missing entry, or stored JSON that fails to parse.
     */
    public final GoogleSignInAccount getGoogleSignInAccount(String key) {
        GoogleSignInAccount account = null;
        if(TextUtils.isEmpty(key)) {
        }
        else {
            // From here on the key parameter holds the stored JSON, or null when nothing is stored
            // under the prefixed key.
            key = this.getFromStore(genKey("googleSignInAccount", key));
            if(key != null) {
                try {
                    account = GoogleSignInAccount.fromJsonString(key);
                }
                catch(JSONException e) {
                }
            }
        }

        return account;
    }

    /**
     * Takes the same path as getGoogleSignInAccount under the "googleSignInOptions" prefix: an
     * empty argument, a missing entry or unparsable JSON all give null. The argument is the key
     * suffix, not options data.
     */
    public final GoogleSignInOptions getGoogleSignInOptions(String signInOptions) {
        GoogleSignInOptions options = null;
        if(TextUtils.isEmpty(signInOptions)) {
        }
        else {
            signInOptions = this.getFromStore(genKey("googleSignInOptions", signInOptions));
            if(signInOptions != null) {
                try {
                    options = GoogleSignInOptions.fromJsonString(signInOptions);
                }
                catch(JSONException e) {
                }
            }
        }

        return options;
    }

    public final String getFromStore(String key) {
        // lock() is taken before the try, so the finally block only ever unlocks a lock this
        // thread holds.
        this.mLock.lock();
        try {
            // Returns null when the key is not stored.
            return this.mPrefs.getString(key, null);
        }
        finally {
            this.mLock.unlock();
        }
    }

    public static Storage getInstance(Context context) {
        // Checked before sLock is taken, so a null context fails without touching the shared
        // instance.
        Preconditions.checkNotNull(context);
        sLock.lock();
        try {
            if(sInstance == null) {
                // The application context is stored, so the singleton outlives any caller's
                // Activity. Only the first caller's context is used.
                sInstance = new Storage(context.getApplicationContext());
            }

            return sInstance;
        }
        finally {
            sLock.unlock();
        }
    }
}
