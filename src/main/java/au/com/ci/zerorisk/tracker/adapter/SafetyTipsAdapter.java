/*
 * Shows each SafetyTip's title in a simple list row, reusing rows through a ViewHolder stored as
 * the row's tag. The inflater is static, so the last constructed adapter's inflater serves every
 * instance.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.model.SafetyTip;

import java.util.ArrayList;

public class SafetyTipsAdapter extends ArrayAdapter<SafetyTip> {

    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<SafetyTip> safetyTips;

    public SafetyTipsAdapter(Activity a, int textViewResourceId, ArrayList<SafetyTip> tips) {
        super(a, textViewResourceId, tips);
        try {
            activity = a;
            safetyTips = tips;
            inflater = (LayoutInflater) a.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }

    }

    public int getCount() {
        return safetyTips.size();
    }

    /**
     * An overload taking a tip, not an override of getItem(int); it returns its argument
     * unchanged, so position lookups still go through the base class.
     */
    public SafetyTip getItem(SafetyTip safetyTip) {
        return safetyTip;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        public TextView title;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        // Exceptions while binding are swallowed without logging, and whatever row view exists at
        // that point is returned.
        try {
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_item, null);


                holder = new ViewHolder();
                // Looked up once per inflated row; recycled rows read it back from the tag.
                holder.title = vi.findViewById(R.id.title_list_item);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();


            holder.title.setText(safetyTips.get(position).getTitle());

        } catch (Exception e) {

        }
        return vi;
    }


}
