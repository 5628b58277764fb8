/*
 * Shows each start list as a row in a RecyclerView whose single expanded row holds a nested list
 * of chip entries, plus fields for renaming the list and adding a chip ID with its initials. The
 * index of the expanded row lives on StartListActivity as expandPosition. onBindViewHolder reads
 * it to collapse every other row, and the arrow, save and delete handlers write it back before
 * calling notifyDataSetChanged. Each edit goes one of two ways. Lists that exist on the server are
 * changed through Volley requests to the start-list URL, and an operation parameter tells them
 * apart. Lists created on the device, or any list while offline, are changed through the
 * activity's dbHelper. A scan toggle on the expanded row starts a Bluetooth permission screen and,
 * when pressed again, saves the chips marked as discovered.
 */
package soldarix.com.soldarix_android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.URLS;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.CustomEditTextListener.MyText;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.model.SendAddInitialListModel;
import soldarix.com.soldarix_android.model.SendEditInitialListModel;
import soldarix.com.soldarix_android.model.StartListModel;
import soldarix.com.soldarix_android.model.SubmitStartListToServerModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StartListRecyclerViewAdapter extends RecyclerView.Adapter<StartListRecyclerViewAdapter.ViewHolder> {

    /**
     * Mask pattern given to MyText for the chip ID field. It is seven characters long, matching
     * the exact length that the save handler requires for a chip ID.
     */
    private static final String IBAN_MASK = "AA-9999";

    /**
     * Backing list for the rows. Each element also carries its own child list of chip entries,
     * which the expanded row shows in a nested RecyclerView.
     */
    public ArrayList<StartListModel> listStarts;
    public StartListActivity activity;
    /**
     * Blink animation for the discover icon. It is rebuilt every time the expanded row binds, and
     * the click handler reuses it when a scan starts.
     */
    Animation animation;

    LayoutInflater inflater;
    /**
     * Adapter of the nested chip list, set only while an expanded row binds. Only one row is
     * expanded at a time, so the add button reads this field to count that row's entries.
     */
    InitialRecyclerViewAdapter initialAdapter;

    /**
     * Keeps the activity reference because almost every handler reads or writes the activity's
     * shared state, such as expandPosition, isStartDiscover and dbHelper.
     */
    public StartListRecyclerViewAdapter(StartListActivity activity, ArrayList<StartListModel> list) {
        this.activity = activity;
        this.listStarts = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inserts a chip entry into the child list of the currently expanded row, so expandPosition
     * must be a valid index. The list is then re-sorted by trimmed start_id using plain string
     * comparison. With fixed-width IDs this matches numeric order: "AB-0012" sorts before
     * "AB-0100" because '0' < '1' at index 4.
     */
    public void addValue(StartListModel item) {
        listStarts.get(activity.expandPosition).getList().add(item);
        Collections.sort(listStarts.get(activity.expandPosition).getList(), new Comparator<StartListModel>() {
            @Override
            public int compare(StartListModel jon1, StartListModel jon2) {
                String firstChipID = jon1.getStart_id().trim();
                String secondChipID = jon2.getStart_id().trim();
                return firstChipID.compareTo(secondChipID);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates against the parent so the layout params resolve, but does not attach, because
        // the RecyclerView attaches the row itself. The root of the layout must be a ViewGroup for
        // the cast passed to FontApplier.
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_start_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        FontApplier fontChanger = new FontApplier(activity.getAssets(), "Roboto-Bold.ttf");
        fontChanger.applyFont((ViewGroup) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Tablet layouts enlarge the discover icon by 1.3 on both axes. The scale is set on every
        // bind, so a recycled holder keeps it.
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            viewHolder.imageViewDiscoverIds.setScaleX((float) 1.3);
            viewHolder.imageViewDiscoverIds.setScaleY((float) 1.3);
        }

        // The sync icon appears only for lists flagged as local, which are the ones that can be
        // pushed to the server.
        if (listStarts.get(position).isLocal())
            viewHolder.imageViewSyncStartListToServer.setVisibility(View.VISIBLE);
        else
            viewHolder.imageViewSyncStartListToServer.setVisibility(View.GONE);

        viewHolder.textViewStartListName.setText(listStarts.get(position).getStart_id());
        // Single-expansion rule: every row except the one at expandPosition is forced collapsed
        // and its model's expand flag is cleared. A notifyDataSetChanged elsewhere therefore
        // closes any other open row.
        if (activity.expandPosition != position) {
            viewHolder.imageViewArrow.setImageResource(R.mipmap.icn_right_arrow);
            viewHolder.linearLayoutChild.setVisibility(View.GONE);
            listStarts.get(position).setExpand(false);
        } else {
            viewHolder.imageViewArrow.setImageResource(R.mipmap.icn_down_arrow);
            listStarts.get(position).setExpand(true);
        }

        // When the screen was opened from a session, row 0 cannot be expanded or deleted, so its
        // arrow and delete icons are hidden but still take up space. Outside that mode these views
        // keep whatever visibility the layout or an earlier bind gave them.
        if (activity.FromSession) {
            if (position == 0) {
                viewHolder.imageViewArrow.setVisibility(View.INVISIBLE);
                viewHolder.imageViewDeleteStartListItem.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imageViewArrow.setVisibility(View.VISIBLE);
                viewHolder.imageViewDeleteStartListItem.setVisibility(View.VISIBLE);
            }
        }

        // Collapsed rows also hide the add-chip editor, so a half-filled editor does not survive a
        // collapse.
        if (!listStarts.get(position).isExpand()) {
            viewHolder.linearLayoutChild.setVisibility(View.GONE);
            viewHolder.linearLayoutEdit.setVisibility(View.GONE);
        } else {
            viewHolder.linearLayoutChild.setVisibility(View.VISIBLE);
            viewHolder.editTextName.setText(listStarts.get(position).getStart_id());
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            viewHolder.recyclerViewInitial.setLayoutManager(layoutManager);
            // A row with a null or empty child list gets an adapter built only from its local
            // flag. Either way, the initialAdapter field now points at this row's adapter.
            if (listStarts.get(position).getList() != null && listStarts.get(position).getList().size() > 0) {
                initialAdapter = new InitialRecyclerViewAdapter(activity, listStarts.get(position).getList(), listStarts.get(position).isCreateLocal());
                viewHolder.recyclerViewInitial.setAdapter(initialAdapter);
            } else {
                initialAdapter = new InitialRecyclerViewAdapter(listStarts.get(position).isCreateLocal());
                viewHolder.recyclerViewInitial.setAdapter(initialAdapter);
            }
            // While the name field has focus, the save-name icon is shown and the keyboard is
            // raised. Losing focus hides both; the save handlers clear focus after a local edit to
            // trigger this.
            viewHolder.editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        viewHolder.imageViewSaveName.setVisibility(View.VISIBLE);
                        showKeyboard(viewHolder.editTextName);
                    } else {
                        viewHolder.imageViewSaveName.setVisibility(View.INVISIBLE);
                        hideKeyboard(viewHolder.editTextName);
                    }
                }
            });
            // Fades from fully opaque to transparent over 200 ms, reverses and repeats forever, so
            // the icon blinks with a 400 ms cycle until clearAnimation is called.
            animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            // Restores the blink after a rebind if a scan is still running, because
            // notifyDataSetChanged would otherwise leave the icon static.
            if (activity.isStartDiscover) {
                viewHolder.imageViewDiscoverIds.startAnimation(animation);
            } else {
                viewHolder.imageViewDiscoverIds.clearAnimation();
            }

            // Toggles scanning for this row. Starting records the row as the discover target and
            // opens BLEPermissionsActivity for a result with request code 100. Stopping saves the
            // results and resets the scan flags.
            viewHolder.imageViewDiscoverIds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*
                     * Check if the Isstartdisover variable is true means discover btn is tapped and false till stop again to discover by user.
                     * */
                    if (!activity.isStartDiscover) {
                        /*
                         * Check bluetooth permissions and then scan bluetooth device.
                         * */
                        activity.discoverPosition = position;
                        // Marks that the activity is returning from the permission screen, so its
                        // result handling can tell this launch apart from others.
                        activity.isFromPermission = true;
                        viewHolder.imageViewDiscoverIds.startAnimation(animation);
                        Intent enableBtIntent = new Intent(activity, BLEPermissionsActivity.class);
                        activity.startActivityForResult(enableBtIntent, 100);
                    } else {
                        /*
                         * stop discover scanning and save the discovered chip IDs
                         * */
                        ArrayList<SendAddInitialListModel> listData = new ArrayList<>();
                        // Gathers only the child entries flagged as discovered and copies each
                        // one's start_id and initial into a send model. Entries added by hand are
                        // left out.
                        for (int i = 0; i < listStarts.get(position).getList().size(); i++) {
                            if (listStarts.get(position).getList().get(i).isDiscovered()) {
                                SendAddInitialListModel sendAddInitialListModel = new SendAddInitialListModel();
                                sendAddInitialListModel.setStart_id(listStarts.get(position).getList().get(i).getStart_id());
                                sendAddInitialListModel.setInitial(listStarts.get(position).getList().get(i).getInitial());
                                listData.add(sendAddInitialListModel);
                            }
                        }
                        // Discovered chips go to the server only when online and the list is not
                        // device-created. Otherwise they are written locally, so an offline scan
                        // is still kept.
                        if (listData.size() > 0) {
                            if (UTILS.isNetworkAvailable(activity)) {
                                if (!listStarts.get(position).isCreateLocal()) {
                                    activity.callSaveDiscoverIdsAPI(listData,listStarts.get(position));
                                } else {
                                    activity.addDiscoverIdsInLocal(listData,listStarts.get(position));
                                }
                            } else {
                                activity.addDiscoverIdsInLocal(listData,listStarts.get(position));
                            }
                        }
                        // The scanner is stopped and the flags are reset even when nothing was
                        // discovered. A device type that matches neither name leaves both scanners
                        // untouched.
                        viewHolder.imageViewDiscoverIds.clearAnimation();
                        /*
                         * Stop scanning for chips.
                         * */
                        if (activity.deviceType.equalsIgnoreCase("fxchipBLE"))
                            activity.bleScannerForFxChip.stopScan();
                        else if (activity.deviceType.equalsIgnoreCase("fxSwim"))
                            activity.bleScannerForFxSwim.stopScan();
                        /*
                         * after clicks again to discover then set default value of boolean variable and position of discovered startposition item.
                         * */
                        activity.isStartDiscover = false;
                        // Resetting discoverPosition to -1 means no row is the scan target until
                        // the next start.
                        activity.isFromPermission = false;
                        activity.discoverPosition = -1;
                    }
                }
            });

            // Renames the list. An empty trimmed name is rejected. Server lists are renamed
            // through the API, and the new name is kept on the activity as startListName. Device
            // lists, and any list while offline, are renamed in the local database only if
            // isStartListNameAvailable returns false; a true result is treated as a name clash.
            viewHolder.imageViewSaveName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.editTextName.getText().toString().trim().length() > 0) {
                        if (UTILS.isNetworkAvailable(activity)) {
                            if (!listStarts.get(position).isCreateLocal()) {
                                // Stored before the request so the activity has the new name when
                                // the edit response arrives.
                                activity.startListName = viewHolder.editTextName.getText().toString().trim();
                                callEditStartListNameAPI(listStarts.get(position), viewHolder.editTextName.getText().toString().trim());
                            } else {
                                if (!activity.dbHelper.isStartListNameAvailable(viewHolder.editTextName.getText().toString().trim())) {
                                    viewHolder.editTextName.clearFocus();
                                    editStartListNameInLocal(listStarts.get(position), viewHolder.editTextName.getText().toString().trim());
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (!activity.dbHelper.isStartListNameAvailable(viewHolder.editTextName.getText().toString().trim())) {
                                viewHolder.editTextName.clearFocus();
                                editStartListNameInLocal(listStarts.get(position), viewHolder.editTextName.getText().toString().trim());
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_start_list_name), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the add-chip editor only while the expanded row holds fewer than 100 entries.
            // The number field is prefilled with the next ordinal, for example 4 when three
            // entries exist, and focus moves to the chip ID field.
            viewHolder.imageViewAddStartListData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (initialAdapter != null && initialAdapter.getList().size() < 100) {
                        viewHolder.editTextChipId.setText("");
                        viewHolder.editTextInitial.setText("");
                        viewHolder.linearLayoutEdit.setVisibility(View.VISIBLE);
                        if (initialAdapter != null)
                            viewHolder.editTextNo.setText(String.valueOf(initialAdapter.getList().size() + 1));
                        else
                            viewHolder.editTextNo.setText(String.valueOf(1));
                        viewHolder.editTextChipId.requestFocus();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_maximum_hundred_ids), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            viewHolder.editTextChipId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        showKeyboard(viewHolder.editTextChipId);
                    } else {
                        hideKeyboard(viewHolder.editTextChipId);
                    }
                }
            });

            viewHolder.editTextInitial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        showKeyboard(viewHolder.editTextInitial);
                    } else {
                        hideKeyboard(viewHolder.editTextInitial);
                    }
                }
            });

            // Recycled holders keep the watchers from their last bind. The old one is removed
            // before a new one is added, so edits do not run a chain of stacked watchers.
            if (viewHolder.chipIdWatcher != null)
                viewHolder.editTextChipId.removeTextChangedListener(viewHolder.chipIdWatcher);
            MyText obMaskEditor = new MyText(IBAN_MASK, viewHolder.editTextChipId);
            viewHolder.chipIdWatcher = obMaskEditor;
            viewHolder.editTextChipId.addTextChangedListener(obMaskEditor);

            if (viewHolder.initialWatcher != null)
                viewHolder.editTextInitial.removeTextChangedListener(viewHolder.initialWatcher);
            // Forces the initials to upper case. Calling setText inside afterTextChanged calls
            // this watcher again, but the second pass finds the text already upper case and stops.
            // The selection is moved to the end so the cursor does not jump back to the start.
            viewHolder.initialWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String s = editable.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        viewHolder.editTextInitial.setText(s);
                        viewHolder.editTextInitial.setSelection(s.length());
                    }
                }
            };
            viewHolder.editTextInitial.addTextChangedListener(viewHolder.initialWatcher);


            // Checks in order: the chip ID is not empty, the chip ID is exactly 7 characters, and
            // the initials are not empty. Each failed check shows its own toast. Only after all
            // three pass does the entry go to the server or the local database.
            viewHolder.imageViewSaveInitialData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.editTextChipId.getText().toString().trim().length() > 0) {
                        if (viewHolder.editTextChipId.getText().toString().trim().length() == 7) {
                            if (viewHolder.editTextInitial.getText().toString().trim().length() > 0) {
                                if (UTILS.isNetworkAvailable(activity)) {
                                    // Server lists close the editor at once and rely on the API
                                    // response. The duplicate checks below run only for the local
                                    // path.
                                    if (!listStarts.get(position).isCreateLocal()) {
                                        viewHolder.linearLayoutEdit.setVisibility(View.GONE);
                                        callAddInitialsAPI(viewHolder.editTextChipId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listStarts.get(position));
                                    } else {
                                        // The list id is parsed as an int for the database
                                        // queries, so it must be numeric or parseInt throws. A
                                        // chip ID already in this list, or initials already in
                                        // this list, blocks the insert.
                                        if (!activity.dbHelper.isChipIdAvailableInList(Integer.parseInt(listStarts.get(position).getStart_list_id()), viewHolder.editTextChipId.getText().toString().trim())) {
                                            if (!activity.dbHelper.isInitialAvailableInList(Integer.parseInt(listStarts.get(position).getStart_list_id()), viewHolder.editTextInitial.getText().toString().trim())) {
                                                viewHolder.editTextChipId.clearFocus();
                                                viewHolder.editTextInitial.clearFocus();
                                                viewHolder.linearLayoutEdit.setVisibility(View.GONE);
                                                activity.addInitialInLocal(viewHolder.editTextChipId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listStarts.get(position));
                                            } else {
                                                Toast.makeText(activity, activity.getString(R.string.initial_unique_message), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // The offline path repeats the local duplicate checks and
                                    // insert whatever the list's origin, so a server list can gain
                                    // entries while there is no connection.
                                    if (!activity.dbHelper.isChipIdAvailableInList(Integer.parseInt(listStarts.get(position).getStart_list_id()), viewHolder.editTextChipId.getText().toString().trim())) {
                                        if (!activity.dbHelper.isInitialAvailableInList(Integer.parseInt(listStarts.get(position).getStart_list_id()), viewHolder.editTextInitial.getText().toString().trim())) {
                                            viewHolder.editTextChipId.clearFocus();
                                            viewHolder.editTextInitial.clearFocus();
                                            viewHolder.linearLayoutEdit.setVisibility(View.GONE);
                                            activity.addInitialInLocal(viewHolder.editTextChipId.getText().toString().trim(), viewHolder.editTextInitial.getText().toString().trim(), listStarts.get(position));
                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.initial_unique_message), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                                    }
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

        }

        // Tapping the name picks the list only in session mode. The activity's own intent is
        // reused to return the id, name, local flag and the model with RESULT_OK, and then the
        // activity finishes. Every row action is blocked with a toast while a scan is running.
        viewHolder.textViewStartListName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isStartDiscover) {
                    if (activity.FromSession) {
                        Intent intent = activity.getIntent();
                        intent.putExtra("start_list_id", listStarts.get(position).getStart_list_id());
                        intent.putExtra("start_id", listStarts.get(position).getStart_id());
                        intent.putExtra("isLocal", listStarts.get(position).isLocal());
                        intent.putExtra("startlist", listStarts.get(position));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Collapsing sets expandPosition to -1; expanding makes this row the expanded one. The
        // full rebind then collapses any row that was open before.
        viewHolder.imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isStartDiscover) {
                    if (listStarts.get(position).isExpand()) {
                        activity.expandPosition = -1;
                        listStarts.get(position).setExpand(false);
                        viewHolder.linearLayoutChild.setVisibility(View.GONE);
                    } else {
                        listStarts.get(position).setExpand(true);
                        activity.expandPosition = position;
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Deletion always goes through a confirmation dialog, and only while no scan is running.
        viewHolder.imageViewDeleteStartListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isStartDiscover) {
                    OpenDeleteStartListDialog(position, listStarts.get(position));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A sync needs a connection. Offline, the shared network alert is shown instead of the
        // confirmation dialog.
        viewHolder.imageViewSyncStartListToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isStartDiscover) {
                    if (UTILS.isNetworkAvailable(activity)) {
                        OpenSubmitLocalStartListToServerDialog(position, listStarts.get(position));
                    } else {
                        UTILS.showNetworkAlertDialog(activity);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStarts.size();
    }


    public ArrayList<StartListModel> getList() {
        return listStarts;
    }


    /**
     * Holds the views of one row, along with the two text watchers currently attached to it, so a
     * later bind can detach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayoutChild, linearLayoutEdit;
        TextView textViewStartListName;
        ImageView imageViewDeleteStartListItem, imageViewArrow, imageViewAddStartListData, imageViewSaveInitialData, imageViewSaveName, imageViewDiscoverIds, imageViewSyncStartListToServer;
        EditText editTextNo, editTextChipId, editTextInitial, editTextName;
        RecyclerView recyclerViewInitial;
        TextWatcher chipIdWatcher, initialWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayoutChild = itemView.findViewById(R.id.linearLayoutChild);
            textViewStartListName = itemView.findViewById(R.id.textViewStartListName);
            imageViewDeleteStartListItem = itemView.findViewById(R.id.imageViewDeleteStartListItem);
            imageViewArrow = itemView.findViewById(R.id.imageViewArrow);
            imageViewAddStartListData = itemView.findViewById(R.id.imageViewAddStartListData);
            imageViewSyncStartListToServer = itemView.findViewById(R.id.imageViewSyncStartListToServer);
            linearLayoutEdit = itemView.findViewById(R.id.linearLayoutEdit);
            editTextNo = itemView.findViewById(R.id.editTextNo);
            editTextChipId = itemView.findViewById(R.id.editTextChipId);
            editTextInitial = itemView.findViewById(R.id.editTextInitial);
            imageViewSaveInitialData = itemView.findViewById(R.id.imageViewSaveInitialData);
            editTextName = itemView.findViewById(R.id.editTextName);
            imageViewSaveName = itemView.findViewById(R.id.imageViewSaveName);
            imageViewDiscoverIds = itemView.findViewById(R.id.imageViewDiscoverIds);
            recyclerViewInitial = itemView.findViewById(R.id.recyclerViewInitial);

            // setFilters replaces any filters declared in the layout. The initials field keeps the
            // emoji filter and also limits input to 4 characters.
            editTextName.setFilters(new InputFilter[]{activity.EMOJI_FILTER});
            editTextChipId.setFilters(new InputFilter[]{activity.EMOJI_FILTER});
            editTextInitial.setFilters(new InputFilter[]{activity.EMOJI_FILTER, new InputFilter.LengthFilter(4)});

            // Discover visibility is decided once, when the holder is created, from the activity
            // flag. Later binds do not change it.
            if (activity.isDiscoverDisplay) {
                imageViewDiscoverIds.setVisibility(View.VISIBLE);
            } else {
                imageViewDiscoverIds.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before deleting, stores the row index and list id on the activity; deleteStartListFromLocal
     * reads deletePosition from there. Server lists are deleted through the API when online and
     * need a connection otherwise. Device-created lists are always deleted locally. The dialog
     * cannot be dismissed by tapping outside it.
     */
    public void OpenDeleteStartListDialog(int position, StartListModel startListModel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.delete_start_list_confirm_message));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.deletePosition = position;
                        activity.deleteStartListId = listStarts.get(position).getStart_list_id();
                        if (UTILS.isNetworkAvailable(activity)) {
                            if (!listStarts.get(position).isCreateLocal())
                                callDeleteStartListAPI(startListModel);
                            else
                                deleteStartListFromLocal(startListModel);
                        } else {
                            dialog.dismiss();
                            if (!listStarts.get(position).isCreateLocal())
                                UTILS.showNetworkAlertDialog(activity);
                            else
                                deleteStartListFromLocal(startListModel);
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Sends the delete to the shared start-list URL with operation "delete", using the list's own
     * user id. The request code lets the activity route the response.
     */
    public void callDeleteStartListAPI(StartListModel startListModel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", startListModel.getUser_id());
        params.put("start_list_id", startListModel.getStart_list_id());
        params.put("operation", "delete");
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.DELETE_START_LIST_REQUEST_CODE, URLS.START_LIST_URL, true);
    }

    /**
     * Removes the list row and its child rows from the database, then drops the element at
     * deletePosition and shifts expandPosition so the same list stays open. Example: deleting
     * index 1 while index 3 is expanded moves expandPosition to 2. Deleting the expanded row
     * itself clears both indexes to -1.
     */
    public void deleteStartListFromLocal(StartListModel startListModel) {
        activity.dbHelper.deleteParticularStartList(Integer.parseInt(startListModel.getStart_list_id()));
        activity.dbHelper.deleteInnerList(Integer.parseInt(startListModel.getStart_list_id()));
        activity.listStartList.remove(activity.deletePosition);
        if (activity.deletePosition < activity.expandPosition) {
            activity.expandPosition = activity.expandPosition - 1;
        } else if (activity.deletePosition == activity.expandPosition) {
            activity.expandPosition = -1;
            activity.deletePosition = -1;
        } else {
            activity.deletePosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Wraps one chip ID and initials pair into a one-element JSON array under "data". The user id
     * comes from Constant.User_id, not from the model. The top-level start_id carries the list's
     * name.
     */
    public void callAddInitialsAPI(String Id, String initial, StartListModel startListModel) {
        ArrayList<SendAddInitialListModel> listData = new ArrayList<>();
        SendAddInitialListModel sendAddInitialListModel = new SendAddInitialListModel();
        sendAddInitialListModel.setStart_id(Id);
        sendAddInitialListModel.setInitial(initial);
        listData.add(sendAddInitialListModel);
        Gson gson = new Gson();
        String jsonInitial = gson.toJson(listData);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        params.put("start_list_id", startListModel.getStart_list_id());
        params.put("start_id", startListModel.getStart_id());
        params.put("operation", "add");
        params.put("data", jsonInitial);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.ADD_INITIAL_REQUEST_CODE, URLS.START_LIST_URL, true);
    }

    /**
     * Sends a rename. The top-level start_id holds the current name, while the JSON array in
     * "data" holds the list id, the new name as start_id and an empty initial.
     */
    public void callEditStartListNameAPI(StartListModel startListModel, String name) {
        ArrayList<SendEditInitialListModel> listData = new ArrayList<>();
        SendEditInitialListModel sendEditInitialListModel = new SendEditInitialListModel();
        sendEditInitialListModel.setStart_list_id(startListModel.getStart_list_id());
        sendEditInitialListModel.setStart_id(name);
        sendEditInitialListModel.setInitial("");
        listData.add(sendEditInitialListModel);
        Gson gson = new Gson();
        String jsonInitial = gson.toJson(listData);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", startListModel.getUser_id());
        params.put("start_list_id", startListModel.getStart_list_id());
        params.put("operation", "edit");
        params.put("start_id", startListModel.getStart_id());
        params.put("data", jsonInitial);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.EDIT_START_LIST_NAME_REQUEST_CODE, URLS.START_LIST_URL, true);
    }

    /**
     * Renames the list in the database by its numeric id, then updates the model at
     * expandPosition, because the name editor exists only on the expanded row. The list is marked
     * local so its sync icon appears.
     */
    public void editStartListNameInLocal(StartListModel startListModel, String name) {
        activity.dbHelper.updateStartListNameInLocal(Integer.parseInt(startListModel.getStart_list_id()), name);
        activity.listStartList.get(activity.expandPosition).setStart_id(name);
        activity.listStartList.get(activity.expandPosition).setLocal(true);
        notifyDataSetChanged();
    }

    /**
     * Before the upload, records the row index and the current list id on the activity, so the
     * response handling can find the row that was synced.
     */
    public void OpenSubmitLocalStartListToServerDialog(int position, StartListModel startListModel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.start_list_sync_with_server_message));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.editValuePosition = position;
                        activity.beforeSyncStartListId = startListModel.getStart_list_id();
                        callSubmitStartListFromLocalToServerAPI(startListModel);
                    }
                });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Builds a single parent record from the list's fields and nests one child record per chip
     * entry. The parent is wrapped in an array and serialized with an explicit TypeToken so Gson
     * keeps the generic element type. Both the list's child list and the parent model's list must
     * be non-null for the loop to run.
     */
    public void callSubmitStartListFromLocalToServerAPI(StartListModel startListModel) {
        ArrayList<SubmitStartListToServerModel> listData = new ArrayList<>();
        SubmitStartListToServerModel submitStartListToServerModel = new SubmitStartListToServerModel();
        submitStartListToServerModel.setStart_list_id(startListModel.getStart_list_id());
        submitStartListToServerModel.setStart_id(startListModel.getStart_id());
        submitStartListToServerModel.setInitial(startListModel.getInitial());
        submitStartListToServerModel.setUser_id(startListModel.getUser_id());
        submitStartListToServerModel.setCreated_at(startListModel.getCreated_at());
        for (int i = 0; i < startListModel.getList().size(); i++) {
            SubmitStartListToServerModel submitStartListToServerModelInner = new SubmitStartListToServerModel();
            submitStartListToServerModelInner.setStart_list_id(startListModel.getList().get(i).getStart_list_id());
            submitStartListToServerModelInner.setStart_id(startListModel.getList().get(i).getStart_id());
            submitStartListToServerModelInner.setInitial(startListModel.getList().get(i).getInitial());
            submitStartListToServerModelInner.setUser_id(startListModel.getList().get(i).getUser_id());
            submitStartListToServerModelInner.setCreated_at(startListModel.getList().get(i).getCreated_at());
            submitStartListToServerModel.getList().add(submitStartListToServerModelInner);
        }

        listData.add(submitStartListToServerModel);

        Type listType = new TypeToken<ArrayList<SubmitStartListToServerModel>>() {
        }.getType();

        Gson gson = new Gson();
        String json = gson.toJson(listData, listType);
        // Writes the full payload to the debug log under the tag "Test".
        Log.d("Test", json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.SUBMIT_START_LIST_FROM_LOCAL_REQUEST_CODE, URLS.SUBMIT_START_LIST_FROM_LOCAL_URL, true);
    }

    /**
     * Asks the input method to show the soft keyboard for the given view, with no flags.
     */
    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hides the keyboard through the window token of the view, so it works for whichever field
     * just lost focus.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
