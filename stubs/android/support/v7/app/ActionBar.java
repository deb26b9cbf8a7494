// Stand-in for the Android support library's ActionBar; the app reaches it only through AppCompatActivity.getDelegate().getSupportActionBar().
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the up arrow; a press reaches onOptionsItemSelected as android.R.id.home. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Called by EditActivity; nothing there depends on an effect. */
    public void a() {
    }

    /** Called by HostActivity; nothing there depends on an effect. */
    public void d() {
    }
}
