package com.google.android.gms.auth.api.signin.a;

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
public final class d {
    private static d b;
    private static final Lock a;
    private final Lock c;
    private final SharedPreferences d;

    static {
        a = new ReentrantLock();
    }

    private d(Context context) {
        super();
        this.c = new ReentrantLock();
        this.d = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Builds the preference key as "prefix:suffix", e.g. "googleSignInAccount" and "abc" give
     * "googleSignInAccount:abc".
     */
    private static String a(String prefix, String suffix) {
        String separator = String.valueOf(":");
        return new StringBuilder(String.valueOf(prefix).length() + String.valueOf(separator).length() + String.valueOf(suffix).length()).append(prefix).append(separator).append(suffix).toString();
    }

    /**
     * Returns null for an empty or null key, a missing entry, or stored JSON that fails to parse.
     */
    public final GoogleSignInAccount a(String key) {
        GoogleSignInAccount account = null;
        if(TextUtils.isEmpty(key)) {
        }
        else {
            key = this.c(a("googleSignInAccount", key));
            if(key != null) {
                try {
                    account = GoogleSignInAccount.a(key);
                }
                catch(JSONException e) {
                }
            }
        }

        return account;
    }

    public final GoogleSignInOptions b(String signInOptions) {
        GoogleSignInOptions options = null;
        if(TextUtils.isEmpty(signInOptions)) {
        }
        else {
            signInOptions = this.c(a("googleSignInOptions", signInOptions));
            if(signInOptions != null) {
                try {
                    options = GoogleSignInOptions.a(signInOptions);
                }
                catch(JSONException e) {
                }
            }
        }

        return options;
    }

    public final String c(String key) {
        this.c.lock();
        try {
            // Returns null when the key is not stored.
            return this.d.getString(key, null);
        }
        finally {
            this.c.unlock();
        }
    }

    public static d a(Context context) {
        Preconditions.checkNotNull(context);
        a.lock();
        try {
            if(b == null) {
                // The application context is stored, so the singleton outlives any caller's
                // Activity. Only the first caller's context is used.
                b = new d(context.getApplicationContext());
            }

            return b;
        }
        finally {
            a.unlock();
        }
    }
}
