/*
 * Keeps its own list and reports every bulk change as a full data-set change, so the RecyclerView
 * rebinds every row.
 */
package au.com.ci.zerorisk.tracker.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list. Like ArrayAdapter, each change notifies the view unless
 * setNotifyOnChange(false) holds it off.
 */
public abstract class ArrayRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<T>();
    /**
     * With notification off, callers must call notifyDataSetChanged themselves after their
     * changes, or the view keeps showing old rows.
     */
    private boolean notifyOnChange = true;

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to getItemCount()-1.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }
}
