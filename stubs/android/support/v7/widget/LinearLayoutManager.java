// Stand-in for the Android support library's LinearLayoutManager; RecyclerView's ListView already lays rows out in a line.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
