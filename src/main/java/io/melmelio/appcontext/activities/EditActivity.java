/*
 * Lets the user pick apps for an event or condition and hands the choice back as an activity
 * result. onCreate reads the incoming intent's action and settings bundle. For a new entry it
 * opens the trigger choice dialog; for an existing one it shows a snackbar summary. It then builds
 * the tabbed app list, the custom toolbar and the overflow popup. Button clicks, popup items and
 * dialog replies go through onClick, onMenuItemClick and onAction, which update the trigger,
 * ignoreRecents and the filter flags kept in fields. Filter changes reach the pager adapter
 * through dispatchFilterChanged, and saving collects the checked apps from page 0 into a result
 * bundle before finishing.
 */
package io.melmelio.appcontext.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.internal.SnackbarContentLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenuDragToOpenListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.adapter.AppListPagerAdapter;
import io.melmelio.appcontext.dialog.ChoiceDialog;
import io.melmelio.appcontext.dialog.DialogCallbacks;
import io.melmelio.appcontext.dialog.XposedDialogs;
import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.fragment.AppListFragment;
import io.melmelio.appcontext.model.AppInfo;
import io.melmelio.appcontext.util.EventDescriptions;
import io.melmelio.appcontext.util.EventExtras;
import io.melmelio.appcontext.util.LocaleHelper;
import io.melmelio.appcontext.tasker.TaskerBundle;
import io.melmelio.appcontext.util.AppPreferences;
import io.melmelio.appcontext.util.BugReportHelper;
import io.melmelio.appcontext.util.XposedUtils;
import io.melmelio.appcontext.views.CheckableImageButton;
import io.melmelio.appcontext.views.ViewPager;
import io.melmelio.appcontext.views.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for popup menu items, view clicks, dialog actions and the link-tabs
 * toggle, so each handler dispatches on a view id, item id or dialog tag.
 */
@SuppressWarnings("FieldCanBeLocal")
public class EditActivity extends HostActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        DialogCallbacks.ActionCallback, CheckableImageButton.OnCheckedChangeListener {
    /**
     * 0 when opened with the edit-event action, 1 with the edit-condition action, and -1 for any
     * other action. It picks the snackbar text, the dialog tag and what is passed to the result
     * builders on save.
     */
    private   int               eventType;
    /**
     * Settings bundle taken from the intent, or a default one built in onCreate; it is also handed
     * to the pager adapter.
     */
    private   Bundle            config;
    private   Trigger           trigger;
    /**
     * True only when the settings bundle carries a version code, meaning an entry saved earlier is
     * being edited.
     */
    private   boolean           isEditing;
    /**
     * When true, saving also attaches the list of relevant variables to the result intent.
     */
    private   boolean           localeMode;
    /**
     * Mirrors the link-tabs toggle; setLinkTabs keeps it in step and it is the second flag sent
     * with filter changes.
     */
    private   boolean           showAppsServices;
    private   boolean           showAllApps;
    private   boolean           ignoreRecents;
    /**
     * Also serves as the text watcher of the toolbar search field, and it receives every filter
     * change.
     */
    private   AppListPagerAdapter pagerAdapter;
    /**
     * The overflow popup; the checked state of its show-all item is what onMenuItemClick toggles.
     */
    private   PopupMenu         toolbarMenu;
    private   int               versionCode;
    /**
     * True only for event type 0 with the experimental services preference on; it switches between
     * the one-page layout and the tabbed layout.
     */
    private   boolean                 experimentalServices;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content layout is inflated into the host's stub before any findViewById below, which
        // could not find these views otherwise.
        final ViewStub contentStub = this.findViewById(R.id.viewstub_content);
        contentStub.setLayoutResource(R.layout.stub_edit);
        contentStub.inflate();

        // A level below 4 shows the install dialog; any button pressed on it ends in
        // cancelAndFinish through onAction.
        int xposedInstallLevel = XposedUtils.getInstallLevel(this);
        if (xposedInstallLevel < 4) {
            XposedDialogs.show(this, xposedInstallLevel, false, this);
        }

        // For example, the edit-condition action gives eventType 1. A null or unknown action gives
        // -1, which later shows no snackbar and uses the condition dialog tag.
        String action = this.getIntent().getAction();

        // initializing variables from config
        this.eventType = "net.dinglisch.android.tasker.ACTION_EDIT_EVENT".equals(action) ? 0 :
                "com.twofortyfouram.locale.intent.action.EDIT_CONDITION".equals(action) ? 1 :
                        -1;
        // Computed from the intent extras; decides whether the save path adds the relevant
        // variable list.
        this.localeMode = LocaleHelper.hostSupportsRelevantVariables(this.getIntent().getExtras());
        // Without a saved bundle, a default is built with both filters off, ignore-recents off and
        // trigger START. It has no version code, so isEditing ends up false and the trigger dialog
        // opens.
        Bundle config = this.getIntent().getExtras().getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (config == null) {
            config = new Bundle(5);
            config.putBoolean("KEY_CONFIG_SHOW_APPS_SERVICES",     false);
            config.putBoolean("KEY_CONFIG_SHOW_ALL_APPS",          false);
            config.putBoolean("io.melmelio.appcontext.tasker.bundle.extra.IGNORE_RECENTS", false);
            config.putString("io.melmelio.appcontext.tasker.bundle.extra.TRIGGER", Trigger.START.toString());
        }
        this.config = config;
        this.showAppsServices = this.config.getBoolean("KEY_CONFIG_SHOW_APPS_SERVICES");
        this.showAllApps      = this.config.getBoolean("KEY_CONFIG_SHOW_ALL_APPS");
        this.ignoreRecents    = this.config.getBoolean("io.melmelio.appcontext.tasker.bundle.extra.IGNORE_RECENTS");
        // A missing key falls back to START; a stored string that is not a Trigger constant name
        // makes valueOf throw IllegalArgumentException.
        this.trigger          = Trigger.valueOf(this.config.getString("io.melmelio.appcontext.tasker.bundle.extra.TRIGGER", Trigger.START.toString()));
        this.versionCode      = this.config
                .getInt("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE", -1);
        // -1 is the fallback for an absent key, so only bundles saved with a version code count as
        // editing.
        this.isEditing = this.versionCode != -1;

        if (!this.isEditing) {
            this.showTriggerDialog();
        } else {
            String snackbarText = null;
            // An event shows the trigger's description. A condition says "is" for START and "is
            // not" for any other trigger. eventType -1 leaves the text null, so no snackbar
            // appears.
            switch (this.eventType) {
                case 0:
                    snackbarText = "The event triggers when the app " + this.trigger.description + ".";
                    break;
                case 1:
                    snackbarText = "The condition is met when the app " + (
                            this.trigger == Trigger.START ? "is" : "is not"
                    ) + " in the foreground.";
                default:
                    break;
            }

            if (snackbarText != null) {
                // The snackbar is made with text only; its action and its registration with the
                // manager are then done by hand below.
                final Snackbar snackbar = Snackbar
                        .make(this.findViewById(R.id.root), snackbarText);

                // The content layout's action view is set to dismiss the snackbar and then call
                // this activity's onClick. There its snackbar_action id reaches the case that
                // reopens the trigger dialog.
                final TextView actionTextView = ((SnackbarContentLayout) snackbar.mView.getChildAt(0))
                        .getActionView();
                final String actionLabel = "CONFIGURE";
                final View.OnClickListener listener = this;
                if (!TextUtils.isEmpty(actionLabel) && (listener != null)) {
                    actionTextView.setVisibility(View.VISIBLE);
                    actionTextView.setText(actionLabel);
                    actionTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Now hide the snackbar
                            snackbar.dispatchDismiss(1);
                            listener.onClick(view);
                        }
                    });
                } else {
                    actionTextView.setVisibility(View.GONE);
                    actionTextView.setOnClickListener(null);
                }

                SnackbarManager manager = SnackbarManager.getInstance();
                int duration = snackbar.mDuration;

                // Under the manager's lock, a snackbar that is already current gets its duration
                // updated and its timeout rescheduled. Otherwise it becomes the next record,
                // reusing one already queued for it. It is shown at once when there is no current
                // snackbar or the current one cannot be cancelled; otherwise it waits for that
                // cancellation.
                synchronized (manager.mLock) {
                    if (manager.isCurrentSnackbarLocked(snackbar.mManagerCallback)) {
                        manager.mCurrentSnackbar.duration = duration;
                        manager.mHandler.removeCallbacksAndMessages(manager.mCurrentSnackbar);
                        manager.scheduleTimeoutLocked(manager.mCurrentSnackbar);
                    } else {
                        if (manager.isNextSnackbarLocked(snackbar.mManagerCallback)) {
                            manager.mNextSnackbar.duration = duration;
                        } else {
                            manager.mNextSnackbar = new SnackbarManager.SnackbarRecord(duration, snackbar.mManagerCallback);
                        }
                        if (manager.mCurrentSnackbar == null || !manager.cancelSnackbarLocked(manager.mCurrentSnackbar, 4)) {
                            manager.mCurrentSnackbar = null;
                            manager.showNextSnackbarLocked();
                        }
                    }
                }
            }
        }

        // Both conditions are needed: the event type must be 0 and the experimental preference
        // must be on; a condition never uses the tabbed layout.
        this.experimentalServices = this.eventType == 0 &&
                AppPreferences.getInstance(this).getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_services_event", false);

        final ViewPager viewPager = this.findViewById(R.id.viewpager_apps_services);
        // Without the experimental layout only page 0 is used, with pages linked, and the tab
        // strip is hidden further down.
        if (!this.experimentalServices) {
            viewPager.setCurrentItem(0);
            viewPager.setPagesLinked(true);
        }

        // Created before setupToolbar, which registers it as the search text watcher, and before
        // setLinkTabs, which dispatches filter changes to it.
        this.pagerAdapter = new AppListPagerAdapter(this, this.getSupportFragmentManager(), this.showAllApps, this.showAppsServices, this.config);
        viewPager.setAdapter(this.pagerAdapter);

        final TabLayout tabLayout = this.findViewById(R.id.tablayout_apps_services);
        tabLayout.setupWithViewPager(viewPager);

        if (!this.experimentalServices) {
            //noinspection resource
            this.findViewById(R.id.relativelayout_tabs_parent).setVisibility(View.GONE);
        }

        ((CheckableImageButton) this.findViewById(R.id.button_link_tabs)).setOnCheckedChangeListener(this);

        if (this.experimentalServices) {
            // Brings the toggle, the tabs and the pager in line with the saved showAppsServices
            // value and pushes the filter to the adapter.
            this.setLinkTabs(this.showAppsServices);
        }

        // setupToolbar reads experimentalServices and pagerAdapter, so both must be set before
        // this call.
        this.setupToolbar();
        // The experimental layout anchors the popup to the overflow button on the tab strip, the
        // default layout to the one in the toolbar.
        final ImageView overflowButton = this.findViewById(
                this.experimentalServices ? R.id.button_tabs_overflow : R.id.button_toolbar_overflow
        );
        overflowButton.setOnClickListener(this);

        //noinspection StringBuilderWithoutAssignment
        new StringBuilder("buildOptionsMenu, pro level: ").append(this.proLevel);
        final OverflowMenu overflowMenu = new OverflowMenu(this, overflowButton);
        // Both menu resources are inflated into the same popup menu, so their items appear
        // together.
        overflowMenu.getMenuInflater().inflate(R.menu.menu_base, overflowMenu.mMenu);
        overflowMenu.getMenuInflater().inflate(R.menu.menu_edit, overflowMenu.mMenu);
        overflowMenu.mMenu.findItem(R.id.action_feedback)
                        .setVisible(BugReportHelper.isBugReportServiceAvailable(this));
        // Visibility follows proLevel. For example, 0 shows remove-ads and go-pro, 1 shows
        // upgrade, and 2 or more shows donate.
        overflowMenu.mMenu.findItem(R.id.action_remove_ads).setVisible(this.proLevel <= 0);
        overflowMenu.mMenu.findItem(R.id.action_go_pro).setVisible(this.proLevel <= 0);
        overflowMenu.mMenu.findItem(R.id.action_upgrade).setVisible(this.proLevel == 1);
        overflowMenu.mMenu.findItem(R.id.action_donate).setVisible(this.proLevel >= 2);
        // Select-all sits in this popup only in the default layout; the experimental layout uses
        // the toolbar button instead.
        overflowMenu.mMenu.findItem(R.id.action_select_all).setVisible(!this.experimentalServices);
        overflowMenu.mMenuItemClickListener = this;
        this.toolbarMenu = overflowMenu;

        final PopupMenu toolbarMenu = this.toolbarMenu;
        // The drag listener is created only once and attached to the button, so a drag that starts
        // on the button opens the popup.
        if (toolbarMenu.mDragListener == null) {
            toolbarMenu.mDragListener = new PopupMenuDragToOpenListener(toolbarMenu, toolbarMenu.mAnchor);
        }
        overflowButton.setOnTouchListener(toolbarMenu.mDragListener);

        // Passing the current value only syncs the menu check mark; no filter change is dispatched
        // because the value is unchanged. toolbarMenu must already be set.
        this.setShowAllApps(this.showAllApps);
    }

    private final class OverflowMenu extends PopupMenu {
        OverflowMenu(final Context context, final View overflowButton) {
            super(context, overflowButton);
        }
    }

    /**
     * Replaces the toolbar content with a custom layout whose buttons all report to onClick, and
     * feeds the search field's text to the pager adapter.
     */
    private void setupToolbar() {
        //noinspection resource
        this.getDelegate().getSupportActionBar().a();
        final Toolbar toolbar = this.findViewById(R.id.toolbar_actionbar);
        // Zeroing the content insets lets the custom view span the full toolbar width.
        toolbar.ensureContentInsets();
        toolbar.mContentInsets.setRelative(0, 0);
        //noinspection AndroidLintInflateParams
        final View toolbarView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        ).inflate(R.layout.toolbar_edit, null);

        final int[] actionIds = new int[] {
                R.id.imagebutton_dialog_select_all,
                R.id.imagebutton_search_apps,
                R.id.imagebutton_search_back,
                R.id.imagebutton_search_clear,
                R.id.imagebutton_dialog_close,
                R.id.textview_dialog_save,
                R.id.button_toolbar_overflow
        };
        for (final int id : actionIds) {
            toolbarView.findViewById(id).setOnClickListener(this);
        }

        // The experimental layout keeps its overflow on the tab strip and shows select-all as a
        // toolbar button. The default layout keeps the toolbar overflow and moves select-all into
        // the popup.
        if (this.experimentalServices) {
            //noinspection resource
            toolbarView.findViewById(R.id.button_toolbar_overflow).setVisibility(View.GONE);
        } else {
            //noinspection resource
            toolbarView.findViewById(R.id.imagebutton_dialog_select_all).setVisibility(View.GONE);
        }

        ((EditText) toolbarView.findViewById(R.id.edittext_toolbar_edit_search)).addTextChangedListener(this.pagerAdapter);

        final Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        toolbar.addView(toolbarView, params);
    }

    /**
     * Preselects the current trigger (START when none is set) and the ignore-recents value, and
     * enables the ignore-recents option according to the preference. eventType 0 uses the event
     * tag and any other value the condition tag; replies arrive in onAction under that tag.
     */
    private void showTriggerDialog() {
        final Bundle args = new Bundle(3);
        args.putInt("ARG_TRIGGER_DIALOG_CHOICE", this.trigger != null ? this.trigger.code : Trigger.START.code);
        args.putBoolean("ARG_IGNORERECENTS_DIALOG_CHOICE", this.ignoreRecents);
        args.putBoolean(
                "ARG_IGNORERECENTS_ENABLED_DIALOG_CHOICE",
                AppPreferences.getInstance(this).isExperimentalRecentsIgnore()
        );
        ChoiceDialog.show(this, this.eventType == 0 ? "DIALOG_KEY_CHOICE_EVENT" : "DIALOG_KEY_CHOICE_CONDITION", args, this);
    }

    /**
     * Returning false keeps the framework options menu from showing; the overflow popup serves as
     * the menu instead.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        return false;
    }

    // handles clicks on the overflow popup menu items
    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings: {
                this.startActivity(new Intent(this, MainActivity.class));
                return true;
            }

            case R.id.action_configure_context: {
                this.showTriggerDialog();
                return true;
            }

            case R.id.action_select_all: {
                final ViewPager viewPager = this.findViewById(R.id.viewpager_apps_services);
                // Selects every app on whichever page is showing.
                this.pagerAdapter.selectAll(viewPager.getCurrentItem());
                return true;
            }

            case R.id.action_show_all_apps: {
                // The item's checked state is the current value, so passing its negation toggles
                // the filter; setShowAllApps then re-checks the item.
                this.setShowAllApps(!item.isChecked());
                return true;
            }

            default: {
                // Any item not handled above goes to the superclass's options handler.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        //noinspection resource
        switch (view.getId()) {
            case R.id.imagebutton_search_apps: {
                this.setSearchMode(true);
                break;
            }

            // Clearing the text first lets the adapter see an empty search through its text
            // watcher before the search bar is hidden.
            case R.id.imagebutton_search_back: {
                ((EditText) this.findViewById(R.id.edittext_toolbar_edit_search)).setText("");
                this.setSearchMode(false);
                break;
            }

            case R.id.imagebutton_search_clear: {
                ((EditText) this.findViewById(R.id.edittext_toolbar_edit_search)).setText("");
                break;
            }

            case R.id.snackbar_action: {
                this.showTriggerDialog();
                break;
            }

            case R.id.button_toolbar_overflow:
            // Both overflow buttons open the same popup; only one of them is shown, depending on
            // the layout.
            case R.id.button_tabs_overflow: {
                this.toolbarMenu.mPopup.show();
                break;
            }

            case R.id.imagebutton_dialog_close: {
                this.cancelAndFinish();
                break;
            }

            case R.id.imagebutton_dialog_select_all: {
                this.pagerAdapter.selectAll(((ViewPager) this.findViewById(R.id.viewpager_apps_services)).getCurrentItem());
                break;
            }

            case R.id.textview_dialog_save: {
                // Only page 0's filteredItems list is read when saving.
                final AppListFragment mainApps     = this.pagerAdapter.getFragment(0);
                final List<AppInfo>   activeApps   = mainApps.adapter.filteredItems;
                final int numActiveApps = activeApps.size();

                //noinspection StringBuilderWithoutAssignment
                new StringBuilder("getDisplayableItems returned ").append(numActiveApps).append(" items");
                // An empty list returns RESULT_CANCELED, so nothing is saved.
                if (numActiveApps <= 0) {
                    this.cancelAndFinish();
                    break;
                }

                // An app counts when its activity or its service is checked with value 1. For
                // example, three items where one has activityChecked 1 and another serviceChecked
                // 1 give two saved apps. When none are checked, an empty list is still saved with
                // RESULT_OK.
                final ArrayList<AppInfo> activeOrRunningApps = new ArrayList<>(10);
                for (final AppInfo activeApp : activeApps) {
                    if ((activeApp.activityChecked == 1) || (activeApp.serviceChecked == 1)) {
                        activeOrRunningApps.add(activeApp);
                    }
                }

                final ArrayList<AppInfo> activeOrRunningServices = new ArrayList<>(10);
                for (final AppInfo activeOrRunningApp : activeOrRunningApps) {
                    if (activeOrRunningApp.serviceChecked == 1) {
                        activeOrRunningServices.add(activeOrRunningApp);
                    }
                }

                //noinspection StringBuilderWithoutAssignment
                new StringBuilder("saving ").append(activeOrRunningApps.size()).append(" items...");

                final Intent resultIntent = new Intent();

                // The trigger and ignoreRecents used here are the values last set by onAction, or
                // those read from the incoming bundle.
                final Bundle condition = TaskerBundle.createContextBundle(
                        this.getApplicationContext(),
                        this.eventType,
                        activeOrRunningApps,
                        this.trigger,
                        this.ignoreRecents
                );
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", condition);
                final String blurb = EventDescriptions.buildDescription(this.eventType, this.trigger, activeOrRunningApps);
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
                // Added only when the host supports the relevant variables, as found in onCreate.
                if (this.localeMode) {
                    LocaleHelper.addRelevantVariableList(resultIntent, EventExtras.getExtraKeys(this.eventType, this.trigger));
                }
                // The result is set before finish so the caller receives it.
                this.setResult(Activity.RESULT_OK, resultIntent);

                this.finish();
                break;
            }

            default: {
            }
        }
    }

    @Override
    public final void onCheckedChanged(final View view, final boolean isChecked) {
        //noinspection StringBuilderWithoutAssignment
        new StringBuilder("onCheckedChanged!, id: ").append(view.getId()).append(", string: ").append(
                view.toString());
        // Only the link-tabs button is handled; clicks from any other checkable view are ignored.
        if (view.getId() == R.id.button_link_tabs) {
            this.setLinkTabs(isChecked);
        }
    }

    @Override
    public final void onAction(
            final String   dialogTag,
            final com.afollestad.materialdialogs.DialogAction action,
            final View     view
    ) {
        switch (dialogTag) {
            case "DIALOG_KEY_XPOSED_INSTALL_LEVEL_NONE":
            case "DIALOG_KEY_XPOSED_INSTALL_LEVEL_INSTALLER_ONLY":
            case "DIALOG_KEY_XPOSED_INSTALL_LEVEL_FRAMEWORK_INSTALLED":
            case "DIALOG_KEY_XPOSED_INSTALL_LEVEL_FRAMEWORK_ENABLED": {
                // Any button, meaning a non-null action, ends the activity as cancelled; a null
                // action leaves it open.
                if (action != null) {
                    //noinspection StringBuilderWithoutAssignment
                    new StringBuilder("button!=null: ").append(action.toString());
                    this.cancelAndFinish();
                }
                break;
            }

            case "DIALOG_KEY_CHOICE_CONDITION":
            case "DIALOG_KEY_CHOICE_EVENT": {
                // A null view or an unknown id leaves the trigger and the ignore-recents choice
                // unchanged.
                if (view != null) {
                    // The dialog reports each control change by its view. The chosen trigger and
                    // ignoreRecents stay in fields until the save click reads them.
                    switch (view.getId()) {
                        case R.id.radio_dialog_choice_start: {
                            this.trigger = Trigger.START;
                            break;
                        }

                        case R.id.radio_dialog_choice_stop: {
                            this.trigger = Trigger.STOP;
                            break;
                        }

                        case R.id.checkbox_dialog_choice_ignore_recents: {
                            this.ignoreRecents = ((CheckBox) view).isChecked();
                            break;
                        }

                        default: {
                        }
                    }
                }
                break;
            }

            default: {
            }
        }
    }

    /**
     * Keeps the toggle, the tab selection, the pager linking and showAppsServices in step. It also
     * pushes the new link state, together with the current showAllApps, to the adapter.
     */
    private void setLinkTabs(final boolean link) {
        ((CheckableImageButton) this.findViewById(R.id.button_link_tabs)).setChecked(link);
        this.dispatchFilterChanged(this.showAllApps, link);
        //noinspection resource
        ((TabLayout) this.findViewById(R.id.tablayout_apps_services)).setAllTabsSelected(link);

        final ViewPager viewPager = this.findViewById(R.id.viewpager_apps_services);
        viewPager.setPagesLinked(link);
        if (!link) {
            viewPager.getCurrentItem();
        }

        this.showAppsServices = link;
    }

    /**
     * Always syncs the menu check mark, but tells the adapter only when the value actually
     * changes, using showAppsServices as the second flag. The field is updated last so the
     * comparison sees the old value.
     */
    private void setShowAllApps(final boolean showAllApps) {
        this.toolbarMenu.mMenu.findItem(R.id.action_show_all_apps).setChecked(showAllApps);

        if (showAllApps != this.showAllApps) {
            this.dispatchFilterChanged(showAllApps, this.showAppsServices);
        }

        this.showAllApps = showAllApps;
    }

    private void dispatchFilterChanged(final boolean showAllApps, final boolean showAppsServices) {
        new StringBuilder("dispatchFilterChanged(")
                .append(showAllApps).append(",").append(showAppsServices)
                .append(")");

        // The only path by which both filter flags reach the pager adapter.
        this.pagerAdapter.onChanged(showAllApps, showAppsServices);
    }

    private void setSearchMode(final boolean searchMode) {
        final View            searchContainer = this.findViewById(R.id.linearlayout_toolbar_edit_search);
        final View            normalContainer = this.findViewById(R.id.linearlayout_toolbar_edit_normal);
        final EditText        toolbarEditText = this.findViewById(R.id.edittext_toolbar_edit_search);
        final InputMethodManager imm          = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Entering search swaps in the search bar, focuses the field and asks for the soft
        // keyboard. Leaving search restores the normal bar, drops focus and hides the keyboard
        // using the field's window token.
        if (searchMode) {
            searchContainer.setVisibility(View.VISIBLE);
            normalContainer.setVisibility(View.GONE);
            toolbarEditText.requestFocus();
            imm.showSoftInput(toolbarEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchContainer.setVisibility(View.GONE);
            normalContainer.setVisibility(View.VISIBLE);
            toolbarEditText.clearFocus();
            imm.hideSoftInputFromWindow(toolbarEditText.getWindowToken(), 0);
        }
    }

    private void cancelAndFinish() {
        // Used by the close button, by a save with an empty list and by any button on the install
        // dialog.
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
