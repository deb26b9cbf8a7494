/*
 * Builds the app's settings screen from one preference XML resource and keeps it in step with the
 * requirement levels and the in-app purchase state. onCreate inflates the hierarchy, and onStart
 * snapshots the Tasker and Xposed levels, caches preferences by key, and decides the collapsed
 * state of the requirements category and whether the rating category stays visible.
 * updatePreferences(iabResult) adds and removes the purchase, thank-you and debug categories,
 * builds the about summary with clickable spans, and registers this fragment as click listener for
 * the preferences it handles. onPreferenceClick routes each click by key, using the levels
 * captured in onStart. Purchase history reaches the purchase-time summary through
 * setPurchaseHistory, either from PurchaseStore or from the billing controller's asynchronous
 * onPurchaseHistoryResponse callback.
 */
package io.melmelio.appcontext.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.activities.HostActivity;
import io.melmelio.appcontext.billing.BillingController;
import io.melmelio.appcontext.billing.PurchaseStore;
import io.melmelio.appcontext.dialog.TranslatorsDialog;
import io.melmelio.appcontext.dialog.XposedDialogs;
import io.melmelio.appcontext.requirements.MainRequirement;
import io.melmelio.appcontext.requirements.RequirementLevels;
import io.melmelio.appcontext.util.AppUtils;
import io.melmelio.appcontext.util.TaskerDetector;
import io.melmelio.appcontext.widget.preference.CollapsingPreferenceCategory;
import io.melmelio.appcontext.widget.preference.RatingPreferenceCategory;
import io.melmelio.appcontext.widget.preference.RequirementPreference;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A preference fragment that contains the full settings UI containing all
 * PreferenceCategories and Preferences.
 * It handles changes in state of the app's requirements.
 */
public final class SettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, PurchaseHistoryResponseListener {

    /**
     * Keys cached into preferenceMap on each onStart; a key absent from the inflated hierarchy is
     * skipped, and of these only the parent screen is read back from the map in this class.
     */
    private static final String[] PREF_KEYS = {
            "preference_key_screen_parent",
            "pref_key_category_how_to",
            "pref_key_desc",
            "pref_key_category_requirements",
            "preference_key_tasker_installed",
            "preference_key_xposed_framework_installed",
            "preference_key_xposed_module_enabled",
            "preference_key_category_go_pro",
            "preference_key_remove_ads",
            "preference_key_go_pro",
            "preference_key_upgrade",
            "pref_key_category_advanced",
            "pref_key_category_thank_you",
            "preference_key_purchase_time",
            "preference_key_donate_again",
            "preference_key_paypal_login",
            "pref_key_category_debug",
            "preference_key_reset_purchase",
            "preference_key_running_services",
            "preference_key_about_desc",
            "preference_key_translators"
    };

    /**
     * Resolved lazily in updatePreferences: each field is looked up only while null and then
     * reused. Holding the reference matters because findPreference searches only the current
     * hierarchy, so a preference removed on one call could not be found again to be re-added on a
     * later call.
     */
    PreferenceCategory advancedCategory;
    Preference runningServicesPref;
    PreferenceCategory goProCategory;
    Preference goProPref;
    Preference removeAdsPref;
    Preference upgradePref;
    PreferenceCategory thankYouCategory;
    Preference resetPurchasePref;
    Preference purchaseTimePref;
    Preference donateAgainPref;
    Preference aboutDescPref;
    Preference translatorsPref;
    PreferenceCategory debugCategory;
    /**
     * Last list passed to setPurchaseHistory, whether it came from PurchaseStore or from the
     * history callback.
     */
    List<Purchase> purchaseHistory;
    /**
     * Rebuilt from scratch on every onStart, so it never holds preferences from an earlier start.
     */
    private HashMap<String, Preference> preferenceMap;
    /**
     * Snapshots taken in onStart and read by onPreferenceClick, so a level that changes while the
     * screen is visible is not seen until the next onStart.
     */
    private int xposedState = 0;
    private int taskerState = 0;

    /**
     * Creates {@link Preference preferences} from the root xml resource file.
     *
     * @param savedInstanceState a Bundle containing the activity's previously saved state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later findPreference call depends on this hierarchy having been inflated first.
        addPreferencesFromResource(R.xml.preferences);
        new StringBuilder("Root preferencescreen: ").append(getPreferenceScreen().getKey());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Store the initial states.
        RequirementLevels requirementLevels = RequirementLevels.get(getActivity());
        xposedState = requirementLevels.xposedLevel;
        taskerState = requirementLevels.taskerLevel;
        // Cache references to preferences.
        preferenceMap = new HashMap<>(PREF_KEYS.length);
        // A missing key only skips the put; nothing is inserted for it, so map lookups return null
        // for absent keys.
        for (String key : PREF_KEYS) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preferenceMap.put(key, preference);
            } else new StringBuilder().append(key).append(" is null!");
        }

        // The purchase history stored by PurchaseStore.
        setPurchaseHistory(PurchaseStore.getInstance(getActivity()).getPurchaseHistory());

        // Update the description preference to reflect the current status of the requirements.
        // Update its collapsing preference category widget accordingly
        RequirementPreference descPref = (RequirementPreference) findPreference("pref_key_desc");
        CollapsingPreferenceCategory requirementsCategory =
                (CollapsingPreferenceCategory) findPreference("pref_key_category_requirements");
        // Its key matches no case in onPreferenceClick, so the click falls through to the default
        // branch and returns false.
        requirementsCategory.setOnPreferenceClickListener(this);

        RatingPreferenceCategory ratingCategory = (RatingPreferenceCategory)
                findPreference("preference_key_category_rating");
        // The rating category is optional in the hierarchy; when present it stays only if show
        // ends up true, otherwise it is removed from the parent screen.
        if (ratingCategory != null) {
            Activity activity = getActivity();
            SharedPreferences ratingPrefs = ratingCategory.getSharedPreferences();
            boolean show;
            // Without shared preferences there is nothing to decide on, so the category is hidden
            // and no counter is written.
            if (ratingPrefs == null) {
                show = false;
            } else {
                boolean userDismissed = ratingPrefs.getBoolean("rating_user_dismissed", false);
                boolean allRequirementsMet = new MainRequirement(activity).status.satisfied;
                int numConsecutiveLaunches =
                        ratingPrefs.getInt("preference_key_req_num_consecutive_launches_all_met", 0);
                boolean userHasProbablyRated =
                        ratingPrefs.getBoolean("rating_user_has_probably_rated", false);
                boolean userHasProbablyEmailed =
                        ratingPrefs.getBoolean("rating_user_has_probably_emailed", false);
                new StringBuilder("userDismissed: ").append(userDismissed)
                        .append(", allRequirementsMet: ").append(allRequirementsMet)
                        .append(", numConsecutiveLaunchesAllRequirementsMet: ").append(numConsecutiveLaunches)
                        .append(", userHasProbablyRated: ").append(userHasProbablyRated)
                        .append(", userHasProbablyEmailed: ").append(userHasProbablyEmailed);
                // Only ask for a rating once everything works and the user has not reacted yet
                show = !userDismissed && allRequirementsMet && numConsecutiveLaunches > 1
                        && !userHasProbablyRated && !userHasProbablyEmailed;
                new StringBuilder("show: ").append(show).append(", debug: false");
                // Counts consecutive starts on which the rating category was shown: for example a
                // stored 3 becomes 4 when show is true, while any start that hides it writes 0.
                ratingCategory.getEditor()
                        .putInt("rating_num_consecutive_launches_shown",
                                show ? ratingPrefs.getInt("rating_num_consecutive_launches_shown", 0) + 1 : 0)
                        .apply();
            }
            // Removal goes through the parent screen taken from preferenceMap, because a category
            // can only be detached by its container.
            if (!show) {
                ((PreferenceScreen) preferenceMap.get("preference_key_screen_parent"))
                        .removePreference(ratingCategory);
            }
        }

        // Streak of consecutive starts with the description checked; the rating check above reads
        // a key of the same name before this method updates it.
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        int numConsecutiveAllMetLaunches =
                sp.getInt("preference_key_req_num_consecutive_launches_all_met", 0);
        // Checked: the category collapses with the check widget and the streak grows, e.g. from 1
        // to 2, which makes numConsecutiveLaunches > 1 on the next start. Unchecked: the category
        // expands with the empty widget and the streak resets to 0.
        if (descPref.isChecked()) {
            requirementsCategory.collapse();
            requirementsCategory.setWidgetLayoutResource(
                    R.layout.widget_imageview_collapsing_preference_check);
            sp.edit().putInt("preference_key_req_num_consecutive_launches_all_met",
                    numConsecutiveAllMetLaunches + 1).apply();
        } else {
            requirementsCategory.expand();
            requirementsCategory.setWidgetLayoutResource(
                    R.layout.widget_view_collapsing_preference_empty);
            sp.edit().putInt("preference_key_req_num_consecutive_launches_all_met", 0).apply();
        }
    }

    /**
     * Handles clicks on the requirement, purchase and about preferences.
     *
     * @param preference the preference that was clicked.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // False for any preference that is not a RequirementPreference, so only requirement rows
        // can take the checked branch below.
        boolean preferenceChecked = preference instanceof RequirementPreference &&
                ((RequirementPreference) preference).isChecked();
        switch (key) {
            case "preference_key_tasker_installed": {
                // Levels 0 and 1 open two different dialogs and level 2 opens Tasker; any other
                // value does nothing, yet the click is still reported as handled.
                switch (taskerState) {
                    case 0: {
                        AppDialogs.showDialog(3, getActivity());
                        break;
                    }
                    case 1: {
                        AppDialogs.showDialog(4, getActivity());
                        break;
                    }
                    case 2: {
                        TaskerDetector.openTasker(getActivity());
                        break;
                    }
                }
                return true;
            }
            case "preference_key_xposed_framework_installed": {
                // The dialog content is chosen from the Xposed level captured in onStart.
                XposedDialogs.show(getActivity(), xposedState);
                return true;
            }
            case "preference_key_xposed_module_enabled": {
                // Checked opens the modules section when an intent can be built, silently doing
                // nothing if it is null; unchecked shows the same level-based dialog as the
                // framework row.
                if (preferenceChecked) {
                    Intent xposedIntent = AppUtils.openXposedSection(getActivity(), "modules");
                    if (xposedIntent != null) {
                        startActivity(xposedIntent);
                    }
                } else {
                    XposedDialogs.show(getActivity(), xposedState);
                }
                return true;
            }
            case "preference_key_reset_purchase": {
                // Consume all stored purchases
                BillingController controller = ((HostActivity) getActivity()).billingHelper;
                Map<String, Purchase> purchases =
                        PurchaseStore.getInstance(controller.activity).getPurchases();
                Collection<String> keys = purchases.keySet();
                // For each stored purchase, the string from c() is passed to consumePurchase; the
                // requests go out one after another with no wait between them.
                for (String key1 : keys) {
                    String purchaseToken = purchases.get(key1).c();
                    new StringBuilder("Consuming ").append(key1)
                            .append(" with purchaseToken: ").append(purchaseToken);
                    controller.getBillingManager().consumePurchase(purchaseToken);
                }
                return true;
            }
            // All three purchase rows open the same purchase dialog; which rows are visible is
            // decided by updatePreferences.
            case "preference_key_go_pro":
            case "preference_key_remove_ads":
            case "preference_key_upgrade":
                ((HostActivity) getActivity()).showPurchaseDialog(9);
                return true;
            // Returning true consumes the click without doing anything.
            case "preference_key_purchase_time":
                return true;
            case "preference_key_donate_again":
                ((HostActivity) getActivity()).showPurchaseDialog(14);
                return true;
            case "preference_key_about_desc":
                AppDialogs.showDialog(21, getActivity());
                return true;
            case "preference_key_translators":
                new TranslatorsDialog(getActivity()).dialog.show();
                return true;
            case "preference_key_running_services": {
                Intent intent = new Intent();
                // Targets the system Settings running-services screen through an explicit
                // component rather than an action.
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.RunningServices");
                intent.setComponent(cn);
                startActivity(intent);
                return true;
            }
            case "preference_key_experimental":
                // Hides this fragment and adds the experimental one in its container; the
                // back-stack entry lets Back remove it and show this fragment again.
                getFragmentManager().beginTransaction().hide(this)
                        .add(R.id.layout_experimental_fragment_container, new ExperimentalFragment())
                        .addToBackStack(null).commit();
                return true;
            // Returning false leaves unhandled keys to the default preference behaviour.
            default:
                return false;
        }
    }

    /**
     * Thresholds on iabResult are cumulative: negative leaves the purchase categories untouched; 0
     * shows go-pro with only remove-ads and drops thank-you; 1 also adds thank-you without
     * donate-again, swaps go-pro to only upgrade and refreshes history; 2 or more also removes
     * go-pro and adds donate-again. For example, 2 runs all three blocks in order.
     */
    public void updatePreferences(int iabResult) {
        if (advancedCategory == null)
            advancedCategory = (PreferenceCategory) findPreference("pref_key_category_advanced");
        if (runningServicesPref == null)
            runningServicesPref = findPreference("preference_key_running_services");
        if (goProCategory == null)
            goProCategory = (PreferenceCategory) findPreference("preference_key_category_go_pro");
        if (goProPref == null)
            goProPref = findPreference("preference_key_go_pro");
        if (removeAdsPref == null)
            removeAdsPref = findPreference("preference_key_remove_ads");
        if (upgradePref == null)
            upgradePref = findPreference("preference_key_upgrade");
        if (thankYouCategory == null)
            thankYouCategory = (PreferenceCategory) findPreference("pref_key_category_thank_you");
        if (purchaseTimePref == null)
            purchaseTimePref = findPreference("preference_key_purchase_time");
        if (resetPurchasePref == null)
            resetPurchasePref = findPreference("preference_key_reset_purchase");
        if (donateAgainPref == null)
            donateAgainPref = findPreference("preference_key_donate_again");
        if (aboutDescPref == null)
            aboutDescPref = findPreference("preference_key_about_desc");
        if (translatorsPref == null)
            translatorsPref = findPreference("preference_key_translators");
        if (debugCategory == null)
            debugCategory = (PreferenceCategory) findPreference("pref_key_category_debug");

        // Looked up on each call rather than cached, since the parent screen is never removed
        // itself.
        PreferenceScreen parentScreen = (PreferenceScreen) findPreference("preference_key_screen_parent");
        Context context = getActivity();
        // The version string is inserted into the resource pattern before spans are computed, so
        // span offsets refer to the final text.
        String aboutText = String.format(context.getResources().getString(R.string.preference_summary_about_desc_all),
                "0.4.7.2");
        // Make the contact address and profile links in the about text clickable
        SpannableString aboutSummary = new SpannableString(aboutText);
        // Each target is located by indexOf; -1 means the text does not contain it and that span
        // is skipped. A span covers the index up to index plus length, e.g. index 40 with length
        // 20 spans 40 to 60.
        int emailIndex = aboutText.indexOf("contact@apps.example");
        int developerIndex = aboutText.indexOf("twitter.com/ExampleDeveloper");
        int appsIndex = aboutText.indexOf("twitter.com/ExampleApps");
        if (emailIndex != -1) {
            aboutSummary.setSpan(new AppUtils.MailSpan(context, "contact@apps.example"), emailIndex,
                    "contact@apps.example".length() + emailIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (developerIndex != -1) {
            aboutSummary.setSpan(new AppUtils.UrlSpan(context, "https://twitter.com/ExampleDeveloper"),
                    developerIndex, "twitter.com/ExampleDeveloper".length() + developerIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (appsIndex != -1) {
            aboutSummary.setSpan(new AppUtils.UrlSpan(context, "https://twitter.com/ExampleApps"),
                    appsIndex, "twitter.com/ExampleApps".length() + appsIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        aboutDescPref.setSummary(aboutSummary);
        // Runs for every result of 0 or more, resetting go-pro to the remove-ads row before later
        // blocks adjust it further.
        if (iabResult >= 0) {
            new StringBuilder("parentScreen is null: ").append(parentScreen == null)
                    .append(", thankYoucategory is null: ").append(thankYouCategory == null);
            parentScreen.removePreference(thankYouCategory);
            parentScreen.addPreference(goProCategory);
            goProCategory.removePreference(goProPref);
            goProCategory.removePreference(upgradePref);
            goProCategory.addPreference(removeAdsPref);
            updatePrices(((HostActivity) getActivity()).iapPrices);
        }
        // The listener is set before the query so the response reaches onPurchaseHistoryResponse;
        // the stored history is applied immediately in the meantime.
        if (iabResult > 0) {
            parentScreen.addPreference(thankYouCategory);
            thankYouCategory.removePreference(donateAgainPref);
            BillingController controller = ((HostActivity) getActivity()).billingHelper;
            controller.historyListener = this;
            List<Purchase> history = PurchaseStore.getInstance(controller.activity)
                    .getPurchaseHistory();
            controller.getBillingManager().queryPurchaseHistory();
            setPurchaseHistory(history);
            goProCategory.removePreference(removeAdsPref);
            goProCategory.removePreference(goProPref);
            goProCategory.addPreference(upgradePref);
            // Prices are refreshed again after the rows change.
            updatePrices(((HostActivity) getActivity()).iapPrices);
        }
        int iabItem = 2;
        // Only results of 2 or more hide go-pro entirely and offer donate-again.
        if (iabResult >= iabItem) {
            parentScreen.removePreference(goProCategory);
            thankYouCategory.addPreference(donateAgainPref);
        }
        // The debug category is removed on every call, whatever the result.
        parentScreen.removePreference(debugCategory);
        // Listeners are reattached on every call; assigning this fragment again to a preference
        // that already has it changes nothing.
        aboutDescPref.setOnPreferenceClickListener(this);
        donateAgainPref.setOnPreferenceClickListener(this);
        purchaseTimePref.setOnPreferenceClickListener(this);
        removeAdsPref.setOnPreferenceClickListener(this);
        goProPref.setOnPreferenceClickListener(this);
        upgradePref.setOnPreferenceClickListener(this);
        resetPurchasePref.setOnPreferenceClickListener(this);
        runningServicesPref.setOnPreferenceClickListener(this);
        translatorsPref.setOnPreferenceClickListener(this);
        // Looked up fresh each time instead of being cached in a field.
        findPreference("preference_key_experimental").setOnPreferenceClickListener(this);
    }

    /**
     * Stores the list and, only while attached to an activity, rewrites the purchase-time summary;
     * when detached just the field changes.
     */
    private void setPurchaseHistory(List<Purchase> records) {
        new StringBuilder("setPurchaseHistory(), size: ").append(records.size());
        purchaseHistory = records;
        Context context = getActivity();
        if (context != null) {
            if (records.size() > 0) {
                // Uses the last record: for a list of three, records.get(2); its b() value becomes
                // the Date.
                long when = records.get(records.size() - 1).b();
                Date purchaseDate = new Date(when);
                // Builds the summary text as the locale's date format, a space, then the locale's
                // time format.
                String date = DateFormat.getDateFormat(context).format(purchaseDate);
                date += " ";
                date += DateFormat.getTimeFormat(context).format(purchaseDate);
                String summary = context.getResources().getString(R.string.preference_summary_iab_purchase_datetime, date);
                purchaseTimePref.setSummary(summary);
            } else {
                // An empty list gives a fixed fallback phrase in place of a real date.
                String summary = context.getResources().getString(R.string.preference_summary_iab_purchase_datetime, "some day in the past");
                purchaseTimePref.setSummary(summary);
            }
        }
    }

    /**
     * Fills the three purchase rows' summaries from their patterns, with prices looked up by
     * product id from the host activity's map.
     */
    private void updatePrices(Map<String, String> skuDetails) {
        new StringBuilder("updatePrices to ").append(skuDetails);
        Resources resources = getResources();
        String removeAdsPattern = resources.getString(R.string.preference_summary_iab_purchase_adfree);
        String goProPattern = resources.getString(R.string.preference_summary_iab_purchase_pro);
        String upgradePattern = resources.getString(R.string.preference_summary_iab_purchase_upgrade);

        // A key missing from the map yields null, which is then passed to the pattern as its
        // argument.
        String removeAdsText = skuDetails.get("appcontext.iap.pro");
        String goProText = skuDetails.get("appcontext.iap.pro.two");
        String upgradeText = skuDetails.get("appcontext.iap.pro");

        goProPref.setSummary(String.format(goProPattern, goProText));
        removeAdsPref.setSummary(String.format(removeAdsPattern, removeAdsText));
        upgradePref.setSummary(String.format(upgradePattern, upgradeText));
    }

    /**
     * Called by the billing controller after queryPurchaseHistory, because updatePreferences
     * registers this fragment as historyListener.
     */
    @Override
    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> records) {
        new StringBuilder("onPurchaseHistoryResponse(), responseCode: ").append(responseCode)
                .append(", size: ").append(records.size());
        // Only response code 0 replaces the history; any other code leaves the previous list and
        // summary unchanged.
        if (responseCode == 0) {
            setPurchaseHistory(records);
        }
    }
}
