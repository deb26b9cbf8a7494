/*
 * Screen for editing the ignore list, placed into the base layout's content stub with an
 * IgnoreListAdapter filled from the sorted stored list. The user can restore the defaults, add an
 * entry by typing it into dialog 11, or choose the automatic route, which asks QueryReceiver to
 * show a notification naming this activity. When the screen is opened with package or activity
 * extras, it hides that notification and opens dialog 11 with those values as arguments. Entries
 * are stored as "package!!!activity", with "any" for a blank part.
 */
package io.melmelio.appcontext.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.adapter.IgnoreListAdapter;
import io.melmelio.appcontext.receivers.QueryReceiver;
import io.melmelio.appcontext.util.AppPreferences;
import io.melmelio.appcontext.util.XposedUtils;

public class IgnoreActivity extends HostActivity implements View.OnClickListener,
        AppDialogs.DialogButtonListener,
        AppDialogs.SelectionListener {
    private boolean enabled = false;
    private IgnoreListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewStub stub = findViewById(R.id.viewstub_content);
        stub.setLayoutResource(R.layout.stub_ignore);
        // The stub must be inflated before the list view and the default button below can be
        // found.
        stub.inflate();
        // The up arrow is enabled regardless of the parent check HostActivity made.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppPreferences preferences = AppPreferences.getInstance(this);
        adapter = new IgnoreListAdapter(this, preferences.getIgnoreListSorted());
        ListView ignoreListView = findViewById(R.id.listview_ignore);
        ignoreListView.setAdapter(adapter);
        findViewById(R.id.button_ignore_default).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two extras are removed once handled, so a later resume doesn't repeat this.
        if (getIntent().getExtras() != null) {
            // Dismiss notification
            final String ignoreThisPackage = getIntent().getStringExtra("io.melmelio.appcontext.Intent.extra.PACKAGE");
            final String ignoreThisActivity = getIntent().getStringExtra("io.melmelio.appcontext.Intent.extra.ACTIVITY");
            // Either extra on its own is enough to continue. A missing one is put into the dialog
            // arguments as null.
            if (ignoreThisPackage != null || ignoreThisActivity != null) {
                // The explicit component sends the broadcast only to QueryReceiver in this
                // package. The false flag asks it to hide the notification.
                sendBroadcast(new Intent("io.melmelio.appcontext.Intent.action.SHOW_NOTIFICATION")
                        .setComponent(
                                new ComponentName("io.melmelio.appcontext",
                                        QueryReceiver.class.getName())
                        )
                        .putExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION", false)
                );

                new StringBuilder("Ignore this app: ").append(ignoreThisPackage).append(" and this window: ")
                        .append(ignoreThisActivity);
                final Bundle args = new Bundle(2);
                args.putString("ARG_IGNORE_DIALOG_ACTIVITY", ignoreThisActivity);
                args.putString("ARG_IGNORE_DIALOG_PACKAGE", ignoreThisPackage);
                // This activity is passed as the button listener only, so the positive button is
                // handled in onDialogButton below.
                AppDialogs.showDialogWithArgs(11, IgnoreActivity.this, IgnoreActivity.this, null, args);
                getIntent().removeExtra("io.melmelio.appcontext.Intent.extra.PACKAGE");
                getIntent().removeExtra("io.melmelio.appcontext.Intent.extra.ACTIVITY");
            }
        }
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated first and this screen's items are appended, so both sets
        // appear.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_ignore, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_ignore_default:
                AppPreferences preferences = AppPreferences.getInstance(this);
                preferences.loadDefaultIgnoreList(this);
                // The defaults are written to preferences first, then the adapter is reset from
                // the re-sorted stored list.
                adapter.setItems(preferences.getIgnoreListSorted());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_ignore:
                final Bundle args = new Bundle(3);
                args.putBoolean("ARG_IGNORE_DIALOG_XPOSED_ENABLED", XposedUtils.isModuleEnabled());
                args.putInt("ARG_IGNORE_DIALOG_COLOR_ENABLED",
                        android.support.v4.content.ContextCompat.getColor(this, R.color.material_light_blue_A200));
                args.putInt("ARG_IGNORE_DIALOG_COLOR_DISABLED",
                        android.support.v4.content.ContextCompat.getColor(this, R.color.datepicker_default_disabled_text_color_material_dark));
                // Dialog 10 gets this activity as selection listener only. It receives whether the
                // Xposed module is enabled and two colours.
                AppDialogs.showDialogWithArgs(10, IgnoreActivity.this, null, IgnoreActivity.this, args);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no dialog showing, back closes the screen. Otherwise the default back handling
            // runs.
            if (!AppDialogs.isDialogShowing()) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
        // Back is consumed here; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onAction(int dialogId, int which) {
        // Only the clicked id is checked; dialogId is not used.
        switch (which) {
            case R.id.textview_dialog_add_ignore_auto:
                final String localActivity = this.getClass().getName();
                // The notification request names this app's package and this class, so that
                // notification refers to this screen itself.
                sendBroadcast(new Intent("io.melmelio.appcontext.Intent.action.SHOW_NOTIFICATION")
                        .setComponent(
                                new ComponentName("io.melmelio.appcontext",
                                        QueryReceiver.class.getName())
                        ).putExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION", true)
                        .putExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION_PACKAGE",
                                "io.melmelio.appcontext")
                        .putExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION_ACTIVITY", localActivity)
                );
                break;
            case R.id.textview_dialog_add_ignore_manual:
                // Dialog 11 opens with no arguments, so both fields start without values from an
                // intent.
                AppDialogs.showDialogWithArgs(11, IgnoreActivity.this, this, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDialogButton(final MaterialDialog dialog, final int dialogId, final DialogAction which) {
        switch (dialogId) {
            case 11:
                switch (which) {
                    case POSITIVE:
                        final String activity = ((EditText) dialog
                                .getCustomView()
                                .findViewById(R.id.edittext_ignored_app_activity))
                                .getText().toString().trim();
                        final String packageName = ((EditText) dialog
                                .getCustomView()
                                .findViewById(R.id.edittext_ignored_app_package))
                                .getText().toString().trim();
                        // A blank field after trimming becomes "any". For example, package
                        // "com.example" with an empty activity gives "com.example!!!any".
                        final String activityPart = (activity.length() > 0) ? activity : "any";
                        final String packagePart = (packageName.length() > 0) ? packageName : "any";
                        // Passing items.size() as the index appends the entry at the end of the
                        // list.
                        adapter.addItem(packagePart + "!!!" + activityPart, adapter.items.size());
                        break;
                    default:
                        break;
                }
        }
    }

}
