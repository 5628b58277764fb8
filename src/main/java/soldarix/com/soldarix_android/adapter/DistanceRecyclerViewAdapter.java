/*
 * Shows a comma-separated distance string from a Workout as numbered, editable rows and sends the
 * whole list back to a server when a row is saved or removed. The constructor splits the model's
 * string into listDistance, which supplies the row count and each row's text. When a row's field
 * gains focus, its position goes into editPosition and the row shows its save icon in place of its
 * remove icon. Save rebuilds the string with that row's text in place of its entry; remove deletes
 * the entry first and then sends what is left. Both requests use the same request code and URL,
 * operation "edit", and the model's template and id, and go out only when NetworkUtils reports a
 * connection.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.CustomEditTextListener.DecimalFilter;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DistanceRecyclerViewAdapter extends RecyclerView.Adapter<DistanceRecyclerViewAdapter.ViewHolder> {

    /**
     * Distances as strings in display order, one row per entry. Binding, save and remove all read
     * or change this list.
     */
    private ArrayList<String> listDistance = new ArrayList<>();
    private DistanceBetweenTransmittersActivity activity;
    private Workout distanceModel;
    /**
     * Adapter position of the row whose field has focus, or -1 when no row has it. Save
     * substitutes that row's text for the entry at this index.
     */
    int editPosition = -1;

    /**
     * Leaves activity and distanceModel null, but onCreateViewHolder and both request methods read
     * them.
     */
    public DistanceRecyclerViewAdapter() {

    }

    public DistanceRecyclerViewAdapter(DistanceBetweenTransmittersActivity activity, Workout distanceModel) {
        this.activity = activity;
        this.distanceModel = distanceModel;

        // For example, "5,10.5,20" gives three rows: "5", "10.5" and "20". An empty distance
        // string gives one empty row, because splitting "" returns a single empty element.
        String[] distance = this.distanceModel.getDistance().split(",");
        for (int i = 0; i < distance.length; i++) {
            listDistance.add(distance[i]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_add_distance, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows are shown numbered from 1, while positions count from 0.
        holder.textViewPosition.setText(String.valueOf(position + 1));

        holder.editTextDistance.setText(listDistance.get(position));

        holder.editTextDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocuse) {
                if (hasfocuse) {
                    holder.imageViewSaveDistance.setVisibility(View.VISIBLE);
                    holder.imageViewRemoveDistance.setVisibility(View.GONE);
                    // This is the position captured when the row was bound, not a live lookup.
                    editPosition = position;
                    showKeyboard(holder.editTextDistance);

                } else {
                    holder.imageViewSaveDistance.setVisibility(View.GONE);
                    holder.imageViewRemoveDistance.setVisibility(View.VISIBLE);
                    editPosition = -1;
                    hideKeyboard(holder.editTextDistance);

                }
            }
        });

        holder.editTextDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String x = s.toString();
                // Text that starts with "0" or "." is cleared in full, so a value must begin with
                // a digit from 1 to 9; typing "0.5" is wiped at its first "0". Clearing fires this
                // watcher again with "", which matches neither test, so it does not loop.
                if (x.startsWith("0"))
                    holder.editTextDistance.setText("");

                if (x.startsWith("."))
                    holder.editTextDistance.setText("");
            }
        });

        holder.editTextDistance.setFilters(new InputFilter[]{new DecimalFilter(2)});

        holder.imageViewSaveDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text shows a toast, and no request is sent.
                if (holder.editTextDistance.getText().toString().trim().length() > 0) {

                    String distance = "";
                    String[] array = new String[getList().size()];
                    String[] arrayDistance = getList().toArray(array);

                    // Joins the entries with commas and puts the field's trimmed text at
                    // editPosition. For example, list ["5","10","20"] with editPosition 1 and text
                    // "15" gives "5,15,20". A comma is added only once distance is non-empty.
                    for (int i = 0; i < arrayDistance.length; i++) {
                        if (distance.equalsIgnoreCase("")) {
                            if (editPosition == i) {
                                distance = distance + holder.editTextDistance.getText().toString().trim();
                            } else {
                                distance = distance + arrayDistance[i];
                            }
                        } else {
                            if (editPosition == i) {
                                distance = distance + "," + holder.editTextDistance.getText().toString().trim();
                            } else {
                                distance = distance + "," + arrayDistance[i];
                            }
                        }
                    }

                    // listDistance itself is not updated here; only the request carries the edited
                    // value.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        callEditDistanceAPI(distance);
                    } else {
                        NetworkUtils.showNoInternetDialog(activity);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_valid_distance_value), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.imageViewRemoveDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry is removed before the network check, so the local list loses it even
                // when no request is sent. The rows are bound again, so each one's position
                // follows the shortened list.
                listDistance.remove(position);
                notifyDataSetChanged();

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    callRemoveDistanceAPI();
                } else {
                    NetworkUtils.showNoInternetDialog(activity);
                }
            }
        });
    }

    /**
     * Sends the full comma-joined list, not just the changed entry, so the server receives the
     * whole set.
     */
    public void callEditDistanceAPI(String distance) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "distance_between_transmitter");
        params.put("distance", distance);
        params.put("template", distanceModel.getTemplate());
        params.put("operation", "edit");
        params.put("id", distanceModel.getId());
        // Falls back to an empty user id when none is stored in the activity's preferences.
        params.put("user_id", activity.preferences.getString("user_id", ""));
        activity.api.sendRequest(params, Constant.SET_DIFFRENT_DISTANCE_TRANSMITTERS_REQUEST_CODE, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    public ArrayList<String> getList() {
        return listDistance;
    }

    /**
     * Rejoins the list as it stands, so it must run after the entry is removed. For example,
     * ["5","10","20"] with index 0 removed sends "10,20", and a list emptied completely sends "".
     */
    public void callRemoveDistanceAPI() {

        String distance = "";
        String[] array = new String[getList().size()];
        String[] arrayDistance = getList().toArray(array);

        for (int i = 0; i < arrayDistance.length; i++) {
            if (distance.equalsIgnoreCase("")) {
                distance = distance + arrayDistance[i];
            } else {
                distance = distance + "," + arrayDistance[i];
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "distance_between_transmitter");
        params.put("distance", distance);
        params.put("template", distanceModel.getTemplate());
        params.put("operation", "edit");
        params.put("id", distanceModel.getId());
        params.put("user_id", activity.preferences.getString("user_id", ""));
        activity.api.sendRequest(params, Constant.SET_DIFFRENT_DISTANCE_TRANSMITTERS_REQUEST_CODE, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    @Override
    public int getItemCount() {
        return listDistance.size();
    }

    // Command to show keyboard for a specific text field
    protected void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    // Command to hide the keyboard for a specific text field
    protected void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the field's window token; the flag 0 adds no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks up the four child views of adapter_add_distance once per row view, so binding only
     * sets their text, visibility and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewPosition;
        public EditText editTextDistance;
        public ImageView imageViewRemoveDistance, imageViewSaveDistance;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewPosition = (TextView) itemView.findViewById(R.id.textViewPosition);
            editTextDistance = (EditText) itemView.findViewById(R.id.editTextDistance);
            imageViewRemoveDistance = (ImageView) itemView.findViewById(R.id.imageViewRemoveDistance);
            imageViewSaveDistance = (ImageView) itemView.findViewById(R.id.imageViewSaveDistance);


        }
    }

}
