/*
 * Shows a start list as editable rows, each with a chip ID and an initial, inside
 * StartListActivity. Focusing either field swaps the row's remove icon for a save icon. Save and
 * remove then take one of three paths. Server rows go through VolleyRequestCommon with the edit or
 * delete request code. Local rows go through the activity's dbHelper. Discovered rows change only
 * the in-memory list. Before a server request, the adapter writes the row position and the new
 * values into the activity's editValuePosition, chipIdValue and initialValue fields. Those fields
 * are its only state shared with the activity.
 */
package soldarix.com.soldarix_android.Adapter;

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

import com.google.gson.Gson;

import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.URLS;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.CustomEditTextListener.MyText;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.model.SendEditInitialListModel;
import soldarix.com.soldarix_android.model.StartListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class InitialRecyclerViewAdapter extends RecyclerView.Adapter<InitialRecyclerViewAdapter.ViewHolder> {

    /**
     * This mask is handed to MyText for the ID field. It is seven characters long, which matches
     * the length check of 7 on save.
     */
    private static final String IBAN_MASK = "AA-9999";

    ArrayList<StartListModel> listInitials = new ArrayList<>();
    StartListActivity activity;
    boolean isStartListCreateInLocal = false;

    public InitialRecyclerViewAdapter(StartListActivity activity, ArrayList<StartListModel> listInitials, boolean isStartListCreateInLocal) {
        this.activity = activity;
        this.listInitials = listInitials;
        this.isStartListCreateInLocal = isStartListCreateInLocal;
    }

    public InitialRecyclerViewAdapter(boolean isStartListCreateInLocal) {
        this.isStartListCreateInLocal = isStartListCreateInLocal;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_add_initial, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The row number is 1-based, so position 0 shows "1".
        viewHolder.textViewNo.setText(String.valueOf(position + 1));
        viewHolder.editTextId.setText(listInitials.get(position).getStart_id());
        // The stored initial is shown upper-cased. getInitial must not return null here.
        viewHolder.editTextInitial.setText(listInitials.get(position).getInitial().toUpperCase());

        // Gaining focus shows the save icon, hides the remove icon and opens the keyboard. Losing
        // focus reverses all three. The initial field repeats this below.
        viewHolder.editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    viewHolder.imageViewSaveInitial.setVisibility(View.VISIBLE);
                    viewHolder.imageViewRemoveInitial.setVisibility(View.GONE);
                    showKeyboard(viewHolder.editTextId);

                } else {
                    viewHolder.imageViewSaveInitial.setVisibility(View.GONE);
                    viewHolder.imageViewRemoveInitial.setVisibility(View.VISIBLE);
                    hideKeyboard(viewHolder.editTextId);
                }
            }
        });
        // A recycled holder still carries the watcher from its previous bind. Removing it before
        // adding a new one keeps watchers from piling up on the same EditText.
        if (viewHolder.ibanMaskFormatter != null) {
            viewHolder.editTextId.removeTextChangedListener(viewHolder.ibanMaskFormatter);
        }
        // The new formatter is stored on the holder so the next bind of this holder can find it
        // and remove it.
        final MyText ibanMaskFormatter = new MyText(IBAN_MASK, viewHolder.editTextId);
        viewHolder.ibanMaskFormatter = ibanMaskFormatter;
        viewHolder.editTextId.addTextChangedListener(ibanMaskFormatter);
        viewHolder.editTextInitial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    viewHolder.imageViewSaveInitial.setVisibility(View.VISIBLE);
                    viewHolder.imageViewRemoveInitial.setVisibility(View.GONE);
                    showKeyboard(viewHolder.editTextInitial);

                } else {
                    viewHolder.imageViewSaveInitial.setVisibility(View.GONE);
                    viewHolder.imageViewRemoveInitial.setVisibility(View.VISIBLE);
                    hideKeyboard(viewHolder.editTextInitial);
                }
            }
        });
        // The upper-case watcher is replaced the same way, for the same reason.
        if (viewHolder.upperCaseWatcher != null) {
            viewHolder.editTextInitial.removeTextChangedListener(viewHolder.upperCaseWatcher);
        }
        viewHolder.upperCaseWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // setText fires afterTextChanged again, but the second pass finds the text already
                // upper-case and stops, so there is no loop. For example, typing "ab" becomes
                // "AB", and the cursor is moved to the end.
                if (!(text.equals(text.toUpperCase()))) {
                    text = text.toUpperCase();
                    viewHolder.editTextInitial.setText(text);
                    viewHolder.editTextInitial.setSelection(text.length());
                }

            }
        };
        viewHolder.editTextInitial.addTextChangedListener(viewHolder.upperCaseWatcher);

        viewHolder.imageViewSaveInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the ID is non-empty, the trimmed ID is exactly 7
                // characters, and the initial is non-empty. Each failure shows its own toast and
                // saves nothing.
                if (viewHolder.editTextId.getText().toString().trim().length() > 0) {
                    if (viewHolder.editTextId.getText().toString().trim().length() == 7) {
                        if (viewHolder.editTextInitial.getText().toString().trim().length() > 0) {
                            // Rows that are not discovered are saved to the server or the
                            // database. Discovered rows are changed in memory and re-sorted.
                            if (!listInitials.get(position).isDiscovered()) {
                                // The row position and the new values are recorded on the activity
                                // before any save path runs.
                                activity.editValuePosition = position;

                                activity.chipIdValue = viewHolder.editTextId.getText().toString().trim();
                                activity.initialValue = viewHolder.editTextInitial.getText().toString().trim();

                                // Online, a server row is sent to the API, and a local row goes to
                                // the database. Offline, every row takes the database path,
                                // whatever its isLocal value.
                                if (UTILS.isNetworkAvailable(activity)) {
                                    if (!listInitials.get(position).isLocal()) {
                                        // Clearing focus runs the focus listeners, which hide the
                                        // save icon and the keyboard.
                                        viewHolder.editTextId.clearFocus();
                                        viewHolder.editTextInitial.clearFocus();
                                        callEditInitialAPI(viewHolder.editTextId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listInitials.get(position));
                                    } else {
                                        // The database checks come first: the chip ID must be
                                        // unused in this parent's list, then the initial must be
                                        // too. start_list_id must parse as an integer, or parseInt
                                        // throws NumberFormatException.
                                        if (!activity.dbHelper.isChipIdAvailableInListForEdit(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()), viewHolder.editTextId.getText().toString().trim())) {
                                            if (!activity.dbHelper.isInitialAvailableInListForEdit(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()), viewHolder.editTextInitial.getText().toString().trim())) {
                                                viewHolder.editTextId.clearFocus();
                                                viewHolder.editTextInitial.clearFocus();
                                                activity.editInitialInLocal(viewHolder.editTextId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listInitials.get(position));
                                            } else {
                                                Toast.makeText(activity, activity.getString(R.string.initial_unique_message), Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    if (!activity.dbHelper.isChipIdAvailableInListForEdit(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()), viewHolder.editTextId.getText().toString().trim())) {
                                        if (!activity.dbHelper.isInitialAvailableInListForEdit(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()), viewHolder.editTextInitial.getText().toString().trim())) {
                                            viewHolder.editTextId.clearFocus();
                                            viewHolder.editTextInitial.clearFocus();
                                            activity.editInitialInLocal(viewHolder.editTextId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listInitials.get(position));
                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.initial_unique_message), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // The edited values are written straight into the model. The list
                                // is then sorted by trimmed chip ID as plain strings, so "AB-0002"
                                // sorts before "AB-0010", and the comparison is case-sensitive.
                                listInitials.get(position).setStart_id(viewHolder.editTextId.getText().toString().trim());
                                listInitials.get(position).setInitial(viewHolder.editTextInitial.getText().toString().trim());
                                viewHolder.editTextId.clearFocus();
                                viewHolder.editTextInitial.clearFocus();

                                Collections.sort(listInitials, new Comparator<StartListModel>() {
                                    @Override
                                    public int compare(StartListModel oldList, StartListModel newList) {
                                        String firstChipID = oldList.getStart_id().trim();
                                        String secondChipID = newList.getStart_id().trim();

                                        return firstChipID.compareTo(secondChipID);
                                    }
                                });
                                // Sorting can move rows, so a full refresh is needed. It also
                                // rebinds the listeners, which hold the position captured at bind
                                // time.
                                notifyDataSetChanged();
                            }

                        } else {
                            Toast.makeText(activity, activity.getString(R.string.enter_initial), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_seven_character_id), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.imageViewRemoveInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A discovered row is simply dropped from the list. For other rows, an online
                // server row sends a delete request and stays in the list here. A local row is
                // deleted from the database and the list, and editValuePosition is reset to -1. An
                // offline server row only shows the network alert.
                if (!listInitials.get(position).isDiscovered()) {
                    if (UTILS.isNetworkAvailable(activity)) {
                        if (!listInitials.get(position).isLocal()) {
                            activity.editValuePosition = position;
                            HashMap<String, String> params = new HashMap<>();

                            params.put("user_id", listInitials.get(position).getUser_id());
                            params.put("start_list_id", listInitials.get(position).getStart_list_id());
                            params.put("operation", "delete");

                            VolleyRequestCommon.makeStringRequest(activity, params, Constant.DELETE_INITIALS_LIST_REQUEST_CODE, URLS.START_LIST_URL, false);

                        } else {
                            activity.dbHelper.deleteParticularInitial(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()));
                            // The removal uses the position captured at bind. notifyDataSetChanged
                            // rebinds the rows so the other rows get their new positions.
                            listInitials.remove(position);
                            notifyDataSetChanged();
                            activity.editValuePosition = -1;
                        }
                    } else {
                        if (!listInitials.get(position).isLocal()) {
                            UTILS.showNetworkAlertDialog(activity);
                        } else {
                            activity.dbHelper.deleteParticularInitial(listInitials.get(position).getParent_id(),Integer.parseInt(listInitials.get(position).getStart_list_id()));
                            listInitials.remove(position);
                            notifyDataSetChanged();
                            activity.editValuePosition = -1;
                        }

                    }
                } else {
                    listInitials.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listInitials.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewNo;
        EditText editTextId, editTextInitial;
        ImageView imageViewSaveInitial, imageViewRemoveInitial;
        MyText ibanMaskFormatter;
        TextWatcher upperCaseWatcher;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewNo = itemView.findViewById(R.id.textViewNo);
            editTextId = itemView.findViewById(R.id.editTextId);
            editTextInitial = itemView.findViewById(R.id.editTextInitial);
            imageViewSaveInitial = itemView.findViewById(R.id.imageViewSaveInitial);
            imageViewRemoveInitial = itemView.findViewById(R.id.imageViewRemoveInitial);

            // The filters are set once per holder. The ID field gets only the emoji filter, and
            // the initial field is also limited to 4 characters. setFilters replaces any filters
            // the layout defined.
            editTextId.setFilters(new InputFilter[]{activity.EMOJI_FILTER});
            editTextInitial.setFilters(new InputFilter[]{activity.EMOJI_FILTER, new InputFilter.LengthFilter(4)});
        }
    }

    /**
     * Method use to return initial list.
     *
     * @return listInitials list of initial
     */
    public ArrayList<StartListModel> getList() {
        // This returns the adapter's live list, not a copy.
        return listInitials;
    }

    /**
     * This method is used for edit initial API.
     *
     * @param id   chip id
     * @param initial   initial
     */
    public void callEditInitialAPI(String id, String initial, StartListModel startListModel) {
        // The edit is wrapped in a one-element list, so Gson produces a JSON array holding one
        // object. That array is sent as "data", together with user_id, start_list_id and operation
        // "edit".
        ArrayList<SendEditInitialListModel> listData = new ArrayList<>();
        SendEditInitialListModel sendEditInitialListModel = new SendEditInitialListModel();
        sendEditInitialListModel.setStart_list_id(startListModel.getStart_list_id());
        sendEditInitialListModel.setStart_id(id);
        sendEditInitialListModel.setInitial(initial);

        listData.add(sendEditInitialListModel);

        Gson gson = new Gson();
        String jsonInitial = gson.toJson(listData);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", startListModel.getUser_id());
        params.put("start_list_id", startListModel.getStart_list_id());
        params.put("operation", "edit");
        params.put("data", jsonInitial);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.EDIT_INITIALS_LIST_REQUEST_CODE, URLS.START_LIST_URL, false);
    }

    /**
     * Opens the soft keyboard for the given view with no flags.
     */
    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hides the keyboard from the window that holds the given view.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

}
