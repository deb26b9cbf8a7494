// Stand-in for the Android support library's RecyclerView; a platform ListView creates and binds the rows.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends ListView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A ListView already lays its rows out one below the other. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public abstract static class Adapter extends BaseAdapter {

        private final Map<View, ViewHolder> holders = new HashMap<>();

        public abstract int getItemCount();

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** Creates the holder of a new row. */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

        public void notifyItemChanged(int position) {
            // Rebinds every visible row, where the support library rebinds only that position.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView != null ? holders.get(convertView) : null;
            if (holder == null) {
                // Unlike the support library, there is one view type and onCreateViewHolder gets
                // no viewType argument.
                holder = onCreateViewHolder(parent);
                holders.put(holder.itemView, holder);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
