/*
 * Static helpers for package queries, intents and clickable text. The package helpers ask the
 * PackageManager for a package and turn a NameNotFoundException into a false or empty result. The
 * intent helpers build intents and then either return them to the caller or start them on the
 * given Context. The two ClickableSpan classes keep a Context and a target and start an activity
 * when tapped, while describeIntent and formatStates only build debug strings.
 */
package io.melmelio.appcontext.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import io.melmelio.appcontext.enums.State;

import java.util.LinkedHashMap;

public final class AppUtils {

    /**
     * Renders each entry in the map's insertion order as the key, an arrow and the state's
     * toString, and a null map gives an empty result. The opening bracket is added once before the
     * loop, so the map {a=ON} yields "[a ==> ON] \n".
     */
    public static String formatStates(LinkedHashMap<String, State> states) {

        String states_str = "";

        if (states == null) return states_str;

        states_str += "[";

        for (String key : states.keySet()) {

            states_str = states_str + key + " ==> " + states.get(key) + "] \n";
        }

        return states_str;
    }

    /**
     * Asks the PackageManager for the package by name. The lookup throws NameNotFoundException
     * when no package has that name, and that exception becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }

        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses the same lookup as isPackageInstalled but returns versionName. For an uninstalled
     * package the variable keeps its initial "" and that is returned.
     */
    public static String getPackageVersionName(Context context, String packagename) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: empty version
        }
        return version;
    }

    /**
     * Returns an intent that opens the named section of the installer app, or shows a toast and
     * returns null when neither form resolves, and the caller must start it. Two forms are tried:
     * an action with a "section" extra, and an explicit component with a numeric "fragment" extra.
     * The action form wins when both resolve.
     */
    public static Intent openXposedSection(Context context, String sectionName) {

        // Both forms copy this base, so each carries this app's package as "module" and the
        // new-task flag, which lets a non-Activity context start it.
        Intent basicIntent = new Intent()
                .setPackage("de.robv.android.xposed.installer")
                .putExtra("module", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent intentApi15 = new Intent(basicIntent)
                .setAction("de.robv.android.xposed.installer.OPEN_SECTION")
                .putExtra("section", sectionName);

        // Any section other than "modules", including an unknown name, keeps index 0.
        int fragmentIndex = 0;

        //fragment index for install and reboot is 0, modules: 1
        if (sectionName.equals("install")) {
            fragmentIndex = 0;
        } else if (sectionName.equals("modules")) {
            fragmentIndex = 1;
        }

        Intent intentApi21 = new Intent(basicIntent)
                .setAction("de.robv.android.xposed.installer")
                .setClassName("de.robv.android.xposed.installer", "de.robv.android.xposed.installer.WelcomeActivity")
                .putExtra("fragment", fragmentIndex);

        // resolveActivity returns null when no installed activity matches, and this is how each
        // form is checked before it is returned.
        ResolveInfo resolvedApi15 = context.getPackageManager().resolveActivity(intentApi15, PackageManager.GET_META_DATA);
        ResolveInfo resolvedApi21 = context.getPackageManager().resolveActivity(intentApi21, PackageManager.GET_META_DATA);

        if (resolvedApi15 != null) {
              new StringBuilder("returning intentApi15: ").append(intentApi15);
            return intentApi15;
        }

        else if (resolvedApi21 != null) {
              new StringBuilder("returning intentApi21: ").append(intentApi21);
            return intentApi21;
        }

        Toast.makeText(context, "Xposed Installer not found.", Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * When gotoPlayStore is set, this tries the market: URI first and falls back to the https
     * store page if no app handles that URI. Otherwise it opens the download web page.
     */
    public static void openTaskerPage(Context context, boolean gotoPlayStore) {

        if(gotoPlayStore) {

            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=net.dinglisch.android.taskerm")));
            } catch (ActivityNotFoundException anfe) {

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm")));
            }

        }

        else {

            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://tasker.dinglisch.net/download.html")));
        }

    }

    /**
     * Span that, when tapped, opens an email composer addressed to email with a fixed subject.
     */
    public static final class MailSpan extends ClickableSpan {

        String email;
        Context context;

        public MailSpan (Context context, String email) {

            this.context = context;
            this.email = email;
        }


        @Override
        public final void onClick(View widget) {

            // Using SENDTO with a bare mailto: URI limits the match to email apps, and the address
            // travels in EXTRA_EMAIL, which takes an array.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, "AppContext");

            // When no app matches, startActivity throws ActivityNotFoundException, and it is shown
            // here as a toast instead of ending in a crash.
            try {
                context.startActivity(intent);

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "You don't have an email app installed.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Span that, when tapped, opens url with ACTION_VIEW.
     */
    public static final class UrlSpan extends ClickableSpan {

        String url;
        Context context;

        public UrlSpan (Context context, String url) {

            this.context = context;
            this.url = url;
        }


        @Override
        public final void onClick(View widget) {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        }

    }

    /**
     * Reads this app's own versionCode. An UnsupportedOperationException gives 1, and any other
     * failure, including NameNotFoundException, is rethrown wrapped in a RuntimeException.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (UnsupportedOperationException e) {
            return 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a one-line debug description, and intent must be non-null. A missing component or
     * missing extras print as "null". Each extra adds its key, value and class followed by ", ",
     * so an extra module="x" adds "key: module, value: x (class: java.lang.String), ".
     */
    public static String describeIntent(Intent intent) {
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        String componentPackage = (component != null ? component.getPackageName() : "null");
        String componentClass = (component != null ? component.getClassName() : "null");
        int flags = intent.getFlags();
        Bundle extras = intent.getExtras();

        String extrasString = "null";
        if (extras != null) {
            extrasString = "";
            for (String key : extras.keySet()) {
                Object o = extras.get(key);
                extrasString += String.format("key: %s, value: %s (class: %s), ",
                        key,
                        (o != null ? o.toString() : "null"),
                        (o != null ? o.getClass().getName() : "null"));
            }
        }

        return String.format("Intent:{Action: %s, flags: %d, Component: %s %s, Extras: [%s]}",
                action, flags, componentPackage, componentClass, extrasString);
    }
}
