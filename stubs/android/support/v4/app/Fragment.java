// Stand-in for the Android support library's Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** The arguments. */
    public Bundle mArguments;

    /** The view made by onCreateView(LayoutInflater, ViewGroup), set when the fragment is added. */
    public View mView;

    private Context context;

    /** Called when the fragment is attached to its activity. */
    public void onAttach(Context context) {
        this.context = context;
    }

    /** Makes the fragment's view; none by default. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Sets the arguments. */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /** The activity the fragment is attached to. */
    public final Activity getActivity() {
        return (Activity) context;
    }

    /** The context the fragment is attached to. */
    public final Context getContext() {
        return context;
    }
}
