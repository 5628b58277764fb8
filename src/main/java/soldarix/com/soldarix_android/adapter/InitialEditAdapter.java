/*
 * Binds an editable list of start-list entries (TreeNode) to RecyclerView rows, each with an ID
 * field, an initial field, a row number and a save/remove icon pair. Focus on either field shows
 * the save icon, and losing focus shows the remove icon. Save checks the input, then either
 * updates a checked entry in memory and re-sorts the list, sends the edit to the server through
 * sendInitialEdit, or renames the entry locally after database uniqueness checks. Remove either
 * drops the row from the list, deletes it from the local database, or sends a delete request to
 * the server. The activity passed to the second constructor supplies the inflater context, input
 * filter, database and API client, and also receives the selected index and edited values.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.Gson;

import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.CustomEditTextListener.MyText;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.model.StartListEdit;
import soldarix.com.soldarix_android.model.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class InitialEditAdapter extends RecyclerView.Adapter<InitialEditAdapter.InitialViewHolder> {

    /**
     * Holds the caller's list object itself, so sorting and removals here also change the list the
     * activity passed in.
     */
    ArrayList<TreeNode> items = new ArrayList<>();
    StartListActivity activity;
    /**
     * Passed to each MyText watcher created in onBindViewHolder.
     */
    private String placeholderId = "AA-9999";

    public InitialEditAdapter(boolean isLive) {
    }

    public InitialEditAdapter(StartListActivity activity, ArrayList<TreeNode> items, boolean isLive) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public InitialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView's layout params apply while
        // leaving attachment to the RecyclerView.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_add_initial, parent, false);
        return new InitialViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the watchers currently attached to the two fields, so that a rebind of a recycled
     * holder can remove the old watcher before adding a new one. Without this, a reused row would
     * collect one extra watcher per bind.
     */
    public class InitialViewHolder extends RecyclerView.ViewHolder {

        EditText idField, initialField;
        TextView numberView;
        ImageView saveButton, removeButton;
        TextWatcher idWatcher, initialWatcher;

        public InitialViewHolder(View convertView) {
            super(convertView);

            numberView = convertView.findViewById(R.id.textViewNo);
            idField = convertView.findViewById(R.id.editTextId);
            initialField = convertView.findViewById(R.id.editTextInitial);
            saveButton = convertView.findViewById(R.id.imageViewSaveInitial);
            removeButton = convertView.findViewById(R.id.imageViewRemoveInitial);

            // setFilters replaces the field's filter array: the ID field gets only the activity's
            // control-character filter, and the initial field also gets a 4-character cap.
            idField.setFilters(new InputFilter[]{activity.controlCharFilter});
            initialField.setFilters(new InputFilter[]{activity.controlCharFilter, new InputFilter.LengthFilter(4)});
        }
    }

    @Override
    public void onBindViewHolder(InitialViewHolder holder, int position) {

        // Row numbers are 1-based: position 0 shows "1".
        holder.numberView.setText(String.valueOf(position + 1));
        holder.idField.setText(items.get(position).getStartId());

        // A null initial shows as an empty field, and any other initial is shown upper-cased.
        if(items.get(position).getInitial() != null)
        holder.initialField.setText(items.get(position).getInitial().toUpperCase());
        else
        holder.initialField.setText("");

        // Swaps the icons so that only save is visible while the field is being edited and only
        // remove is visible otherwise, opening or closing the soft keyboard to match.
        holder.idField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.saveButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.GONE);
                    showKeyboard(holder.idField);
                }
                else {
                    holder.saveButton.setVisibility(View.GONE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                    hideKeyboard(holder.idField);
                }
            }
        });

        // A new watcher is built on every bind, and the previous one is detached first so that
        // only one MyText watches the ID field.
        MyText chipIdWatcher = new MyText(placeholderId, holder.idField);
        holder.idField.removeTextChangedListener(holder.idWatcher);
        holder.idWatcher = chipIdWatcher;
        holder.idField.addTextChangedListener(chipIdWatcher);

        holder.initialField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.saveButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.GONE);
                    showKeyboard(holder.initialField);
                }
                else {
                    holder.saveButton.setVisibility(View.GONE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                    hideKeyboard(holder.initialField);
                }
            }
        });

        // Same detach-then-replace order as for the ID watcher, for the same reason.
        holder.initialField.removeTextChangedListener(holder.initialWatcher);
        holder.initialWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // setText inside afterTextChanged fires this watcher again, but the second pass
                // finds the text already upper-case and does nothing, so there is no loop.
                // Example: typing "ab" becomes "AB" with the cursor moved to index 2.
                String inputString = editable.toString();
                if (!inputString.equals(inputString.toUpperCase())) {
                    String updatedString = inputString.toUpperCase();
                    holder.initialField.setText(updatedString);
                    holder.initialField.setSelection(updatedString.length());
                }
            }
        };
        holder.initialField.addTextChangedListener(holder.initialWatcher);

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty ID, trimmed ID length other than 7, empty initial.
                // Each failure shows its own toast and stops. Example: "AB-12" trims to 5
                // characters, which gives the seven-character message.
                if(holder.idField.getText().toString().trim().length() > 0) {

                    if(holder.idField.getText().toString().trim().length() == 7) {

                        if(holder.initialField.getText().toString().trim().length() > 0) {

                            // Checked entries are changed only in memory. The new values are
                            // written to the node, focus is cleared so the remove icon returns,
                            // and the whole list is re-sorted.
                            if(items.get(position).isChecked()) {

                                items.get(position).setStartId(holder.idField.getText().toString().trim());
                                items.get(position).setInitial(holder.initialField.getText().toString().trim());
                                holder.idField.clearFocus();
                                holder.initialField.clearFocus();
                                // Sorts with String.compareTo on the trimmed start IDs, which is
                                // lexicographic by character code, so upper-case letters sort
                                // before lower-case ones ("AB-0001" before "ab-0001").
                                Collections.sort(items, new Comparator<TreeNode>() {
                                    public int compare(TreeNode item1, TreeNode item2) {
                                        return item1.getStartId().trim().compareTo(item2.getStartId().trim());
                                    }
                                });

                                // notifyDataSetChanged rather than a single-item update, because
                                // the sort can move any row.
                                notifyDataSetChanged();
                            }
                            else {
                                // These are stored on the activity before any branch below runs,
                                // so they are set even when a uniqueness check fails and nothing
                                // is renamed.
                                activity.selectedItemIndex = position;
                                activity.editedName = holder.idField.getText().toString().trim();
                                activity.editedDescription = holder.initialField.getText().toString().trim();

                                // Online edits go to the server; otherwise the ID and initial must be unique before renaming
                                if(NetworkUtils.isNetworkAvailable(activity) && !items.get(position).isEnabled() && AppConfig.serverAvailable) {

                                    holder.idField.clearFocus();
                                    holder.initialField.clearFocus();
                                    sendInitialEdit(holder.idField.getText().toString().trim(), holder.initialField.getText().toString().trim(), items.get(position));
                                }
                                else if (!activity.database.hasOtherStartListEntry(items.get(position).getParentId(), Integer.parseInt(items.get(position).getStartListId()), holder.idField.getText().toString().trim())) {

                                    // Reached only when no other entry under the same parent and
                                    // start list already has this ID. The initial is then checked
                                    // the same way, and the rename runs only when both are unique.
                                    // Integer.parseInt throws NumberFormatException if the
                                    // start-list id is not numeric.
                                    if (!activity.database.hasOtherStartListInitial(items.get(position).getParentId(), Integer.parseInt(items.get(position).getStartListId()), holder.initialField.getText().toString().trim())) {

                                        holder.idField.clearFocus();
                                        holder.initialField.clearFocus();
                                        // Focus is cleared first so the icons switch back and the
                                        // keyboard closes before the rename.
                                        activity.renameStartEntry(holder.idField.getText().toString().trim(), holder.initialField.getText().toString().trim(), items.get(position));
                                    }
                                    else {
                                        Toast.makeText(activity, activity.getString(R.string.initial_unique_message), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            Toast.makeText(activity, activity.getString(R.string.enter_initial), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(activity, activity.getString(R.string.enter_seven_character_id), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(activity, activity.getString(R.string.enter_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same operation value is sent on every server delete request from this
                // listener.
                String operation = "delete";

                // Removal takes one of three paths. A checked row is dropped from the list only,
                // an enabled row is deleted locally, and any other row is deleted through the
                // server.
                if(items.get(position).isChecked()) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
                else {

                    if(items.get(position).isEnabled()) {

                        // The database row is found by parent id and numeric start-list id. The
                        // list entry is then removed and the activity's selection is reset to -1.
                        activity.database.deleteStartListEntry(items.get(position).getParentId(), Integer.parseInt(items.get(position).getStartListId()));
                        items.remove(position);
                        notifyDataSetChanged();
                        activity.selectedItemIndex = -1;
                    }
                    else {

                        // Without a network connection a no-internet dialog is shown, and with no
                        // server available a sync-required message is shown. In the server case
                        // the row is not removed here; only the index is recorded and the request
                        // (code 218) is sent.
                        if(NetworkUtils.isNetworkAvailable(activity)) {

                        if(AppConfig.serverAvailable) {

                                activity.selectedItemIndex = position;
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("user_id", items.get(position).getUserId());
                                params.put("start_list_id", items.get(position).getStartListId());
                                params.put("operation", operation);
                            activity.apiClient.sendRequest(params, 218, "https://app.example/api-v15/startlist", false);
                        }
                        else {
                                NetworkUtils.showSyncRequiredMessage(activity);
                            }
                        }
                        else {
                            NetworkUtils.showNoInternetDialog(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps one StartListEdit in a list and serializes it with Gson to a JSON array string, sent
     * as the "data" parameter along with the user id, start-list id and the "edit" operation under
     * request code 217. The adapter's items are not changed here.
     */
    public void sendInitialEdit(String id, String initial, TreeNode item) {

        ArrayList<StartListEdit> editedList = new ArrayList<>();
        StartListEdit startListEdit = new StartListEdit();

        startListEdit.setStartListId(item.getStartListId());
        startListEdit.setStartId(id);
        startListEdit.setInitial(initial);

        editedList.add(startListEdit);

        Gson gson = new Gson();
        String editData = gson.toJson(editedList);

        HashMap<String, String> paramsEdit = new HashMap<>();

        paramsEdit.put("user_id", item.getUserId());
        paramsEdit.put("start_list_id", item.getStartListId());
        paramsEdit.put("operation", "edit");
        paramsEdit.put("data", editData);

        activity.apiClient.sendRequest(paramsEdit, 217, "https://app.example/api-v15/startlist", false);
    }

    /**
     * Returns the live list used by the adapter, not a copy, so changes made through it affect
     * what is displayed.
     */
    public ArrayList<TreeNode> getItems() {
        return items;
    }

    /**
     * Flag 0 asks the input method to show without forcing it.
     */
    protected void showKeyboard(View view) {

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    /**
     * Uses the view's window token, so the view must be attached to a window for the keyboard to
     * be hidden.
     */
    protected void hideKeyboard(View view) {

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
