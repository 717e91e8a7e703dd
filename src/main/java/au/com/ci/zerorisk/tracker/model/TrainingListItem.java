/*
 * List entries implement this to inflate or reuse their own row view and to report that row's type
 * number.
 */
package au.com.ci.zerorisk.tracker.model;

import android.view.LayoutInflater;
import android.view.View;

public interface TrainingListItem
{
	public View getView(final LayoutInflater inflater, final View convertView);

	public int getViewType();
}
