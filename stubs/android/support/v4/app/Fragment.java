// Stand-in for the Android support library's Fragment, under the names the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** The arguments. */
    public Bundle q;

    /** The view made by a(LayoutInflater, ViewGroup), set when the fragment is added. */
    public View S;

    private Context context;

    /** Called when the fragment is attached to its activity. */
    public void a(Context context) {
        this.context = context;
    }

    /** Makes the fragment's view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Sets the arguments. */
    public void e(Bundle args) {
        q = args;
    }

    /** The activity the fragment is attached to. */
    public final Activity h() {
        return (Activity) context;
    }

    /** The context the fragment is attached to. */
    public final Context i() {
        return context;
    }
}
