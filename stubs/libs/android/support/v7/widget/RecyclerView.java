// Stand-in for the Android support library's RecyclerView: a LinearLayout that shows one view of
// its adapter's per item, in the layout manager's orientation, and makes them anew on each refresh.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    public void setAdapter(Adapter adapter) {
        adapter.recyclerView = this;
        adapter.notifyDataSetChanged();
    }

    /** The view holder: one item's view and the position it shows. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position. */
        public final int getAdapterPosition() {
            // Old holders keep it; the library gives NO_POSITION.
            return position;
        }
    }

    /** The adapter. */
    public abstract static class Adapter {
        RecyclerView recyclerView;

        /** Creates a view holder. */
        public abstract ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        /** Binds the item at position into the holder. */
        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** The item count. */
        public abstract int getItemCount();

        /** Tells the view that the data changed: it shows the items anew. */
        public final void notifyDataSetChanged() {
            if (recyclerView == null) {
                return;
            }
            recyclerView.removeAllViews();
            for (int i = 0; i < getItemCount(); i++) {
                // Always view type 0, unlike the library, which asks getItemViewType.
                ViewHolder holder = onCreateViewHolder(recyclerView, 0);
                holder.position = i;
                onBindViewHolder(holder, i);
                recyclerView.addView(holder.itemView);
            }
        }
    }
}
