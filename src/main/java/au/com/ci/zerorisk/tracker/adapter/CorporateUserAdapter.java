/*
 * Lists corporate users, given as string maps, with section separator rows mixed in, and shows for
 * each user an email headline, a role label and either an activate or a deactivate button. Callers
 * append rows with addItem or addSeparatorItem; the separator indices recorded there drive
 * getItemViewType, which lets ListView recycle each row only into a view of its own type. Pressing
 * a button sends a SetUserStatusRequest for that user and, once it responds, broadcasts
 * "USERS_UPDATED" so a listener can reload the list.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.SetUserStatusRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

public class CorporateUserAdapter extends BaseAdapter {

    /**
     * Rows are only ever appended, never removed, so the indices kept in mSeparatorsSet stay
     * valid.
     */
    private ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

    /**
     * Static, so all instances share one inflater and each constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Two view types, 0 and 1; getItemViewType must stay below this count, as ListView requires.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Holds the list indices of separator rows, checked by getItemViewType.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private Activity activity;

    public CorporateUserAdapter(Activity activity) {
        try {
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }
    }

    public void addItem(final Map<String, String> item) {
        contacts.add(item);
        // Each append refreshes the attached list at once.
        notifyDataSetChanged();
    }

    public void addSeparatorItem(final Map<String, String> item) {
        contacts.add(item);
        // save separator position
        mSeparatorsSet.add(contacts.size() - 1);
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        // Returns the raw map for the row, whether it is a user or a separator.
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are positional only.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = null;

        // The type is resolved first so a fresh row is inflated from the matching layout; a
        // recycled convertView already has the right type because ListView recycles by view type.
        int type = getItemViewType(position);
        try {
            if (convertView == null) {

                switch (type) {
                    case TYPE_ITEM:
                        vi = inflater.inflate(R.layout.list_item_corporate_user, null);
                        holder = new ViewHolder(vi);

                        holder.email = (TextView) vi.findViewById(R.id.title_cuser_item);
                        holder.corporateRole = (TextView) vi.findViewById(R.id.cuser_role);

                        break;
                    case TYPE_SEPARATOR:
                        vi = inflater.inflate(R.layout.list_item_separator, null);

                        holder = new ViewHolder(vi);

                        // A separator row reuses the email field for its section title, so the
                        // shared text-setting code below fills it too.
                        holder.email = (TextView) vi.findViewById(R.id.sectionSeparator);
                        break;
                }

                // The holder rides in the tag so recycled rows skip inflation and lookups.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            Map<String, String> user = contacts.get(position);

            // Refreshed on each bind so the button handlers act on the user now displayed.
            holder.user = user;
            holder.email.setText(user.get("attr_headline"));

            // A user counts as active only when the "live" value is exactly "1"; an active user
            // shows only the deactivate button, and any other user shows only the activate button.
            boolean active = user.get("live").equals("1");

            if (active) {
                holder.activateButton.setVisibility(View.GONE);
                holder.deactivateButton.setVisibility(View.VISIBLE);
            } else {
                holder.activateButton.setVisibility(View.VISIBLE);
                holder.deactivateButton.setVisibility(View.GONE);
            }

            // The user type string is first mapped to a code and then to a display label.
            String userType = user.get("attrdrop_usertype");

            Integer result = null;

            // For example, "Corp_Manager" maps to 1 and is shown as "Corporate Manager"; an
            // unrecognised type maps to -1.
            switch (userType) {
                case "Corp_ZeroRisk":
                    result = 0;
                    break;
                case "Corp_Manager":
                    result = 1;
                    break;
                case "Corp_Normal":
                    result = 2;
                    break;
                case "Public_Normal":
                    result = 3;
                    break;
                default:
                    result = -1;
                    break;
            }

            String role;

            switch (result) {
                case 0:
                    role = "ZeroRisk Admin";
                    break;
                case 1:
                    role = "Corporate Manager";
                    break;
                case 2:
                    role = "Corporate User";
                    break;
                case 3:
                    role = "Public User";
                    break;
                // An unknown code, -1, shows the same label as an ordinary corporate user.
                default:
                    role = "Corporate User";
            }

            holder.corporateRole.setText(role);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Map<String, String> user;
        public TextView email;
        public TextView corporateRole;
        public Button activateButton;
        public Button deactivateButton;

        public ViewHolder(View v) {
            super(v);
            view = v;
            // A click on the row itself is consumed without effect; only the two buttons act.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            activateButton = (Button) view.findViewById(R.id.cuser_activate);
            deactivateButton = (Button) view.findViewById(R.id.cuser_deactivate);

            // The buttons are looked up in whatever layout this holder wraps, and their listeners
            // are attached only when an activate button is found.
            if (activateButton != null) {
                activateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The context comes from the row view, which was inflated through the
                        // activity's inflater, and is cast to Activity for the request.
                        final Activity activity = (Activity) ViewHolder.this.view.getContext();
                        // Sends "true" to activate the user whose headline the row currently
                        // holds; the status change is left to the request, and the handler only
                        // broadcasts for a refresh.
                        SetUserStatusRequest request = new SetUserStatusRequest(activity, user.get("attr_headline"), "true", new SetUserStatusRequest.ResponseHandler() {
                            @Override
                            public void response(GenericResponse response) {
                                updateUsersListIntent(activity);
                            }
                        });
                        request.execute();
                    }
                });

                deactivateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Activity activity = (Activity) ViewHolder.this.view.getContext();
                        // Same as activation, but sends "false" to deactivate the user.
                        SetUserStatusRequest request = new SetUserStatusRequest(activity, user.get("attr_headline"), "false", new SetUserStatusRequest.ResponseHandler() {
                            @Override
                            public void response(GenericResponse response) {
                                updateUsersListIntent(activity);
                            }
                        });
                        request.execute();
                    }
                });
            }

        }
    }

    /**
     * Sends the "USERS_UPDATED" action through the given context for any registered receiver to
     * reload users.
     */
    private static void updateUsersListIntent(Context ctx) {
        Intent intent = new Intent("USERS_UPDATED");
        ctx.sendBroadcast(intent);
    }
}
