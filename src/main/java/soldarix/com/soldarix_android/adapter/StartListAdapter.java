/*
 * Drives the expandable list of start lists in StartListActivity. Each row shows a list's name,
 * and the one row whose index equals activity.selectedListIndex opens to show its chip-id and
 * initial entries in a nested InitialEditAdapter, along with edit controls. Row actions either
 * send a request through activity.apiClient or change the activity's local database. Each action
 * picks its path from network availability, AppConfig.serverAvailable and the node's expanded
 * flag. The adapter reads and changes a lot of activity state (selectedListIndex, deleteIndex,
 * scanning, pendingListIndex and others) and calls notifyDataSetChanged after changes so every row
 * rebinds from that state.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.CustomEditTextListener.MyText;
import soldarix.com.soldarix_android.model.StartItem;
import soldarix.com.soldarix_android.model.StartListEdit;
import soldarix.com.soldarix_android.model.StartListItem;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StartListAdapter extends RecyclerView.Adapter<StartListAdapter.StartListHolder> {

    /**
     * Held by reference, not copied; rows index into it by adapter position, and addInitial
     * indexes it by activity.selectedListIndex.
     */
    public ArrayList<TreeNode> items;
    public StartListActivity activity;
    /**
     * Recreated on each bind of the open row; the discover button's click handler starts whichever
     * instance was created last.
     */
    Animation fadeAnimation;

    /**
     * Nested adapter of the open row, reassigned each time that row binds; the add-entry button
     * reads its size to cap entries and to number the next one.
     */
    InitialEditAdapter initialAdapter;

    // Input mask for chip ids
    private String chipIdPrefix = "AA-9999";

    /**
     * Keeps the activity for context and shared state, and the items list by reference.
     */
    public StartListAdapter(StartListActivity activity, ArrayList<TreeNode> items) {
        this.activity = activity;
        this.items = items;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Serializes one list node and its direct children into a one-element JSON array of
     * StartListItem, whose root holds one StartListItem per child with the same five fields
     * copied. Only one level of children is walked. The array is posted with the user id from
     * preferences, and nothing here reads the response.
     */
    public void uploadStartList(TreeNode item) {
        ArrayList<StartListItem> startListItems = new ArrayList<>();
        StartListItem startListItem = new StartListItem();
        startListItem.setStartListId(item.getStartListId());
        startListItem.setStartId(item.getStartId());
        startListItem.setInitial(item.getInitial());
        startListItem.setUserId(item.getUserId());
        startListItem.setCreatedAt(item.getCreatedAt());

        for (int i = 0; i < item.getChildren().size(); i++) {
            StartListItem startListInnerItem = new StartListItem();
            startListInnerItem.setStartListId(item.getChildren().get(i).getStartListId());
            startListInnerItem.setStartId(item.getChildren().get(i).getStartId());
            startListInnerItem.setInitial(item.getChildren().get(i).getInitial());
            startListInnerItem.setUserId(item.getChildren().get(i).getUserId());
            startListInnerItem.setCreatedAt(item.getChildren().get(i).getCreatedAt());

            startListItem.getItems().add(startListInnerItem);
        }

        startListItems.add(startListItem);

        // The TypeToken gives Gson the generic element type, so the erased ArrayList is written as
        // a list of StartListItem objects.
        Type type = new TypeToken<ArrayList<StartListItem>>() {
        }.getType();
        Gson gson = new Gson();
        String jsonData = gson.toJson(startListItems, type);
        NetworkUtils.log("Test", jsonData);

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("data", jsonData);
        // If no user id is stored in preferences, an empty string is sent.
        postDataParams.put("user_id", activity.preferences.getString("user_id", ""));

        activity.apiClient.sendRequest(postDataParams, 265, "https://service.example/api-v15/startlist_offline", true);

    }

    /**
     * Deletes the list's child rows and then its root row from the local database, then drops the
     * row at activity.deleteIndex. It shifts selectedListIndex so it keeps pointing at the same
     * open list. Example: with the selected row at 3 and the deleted row at 1, the selection
     * becomes 2. Deleting the open row itself closes every row by setting both indexes to -1.
     * Integer.parseInt throws NumberFormatException if the id is not a decimal integer.
     */
    public void deleteLocalStartList(TreeNode item) {
        activity.database.deleteStartListByParent(Integer.parseInt(item.getStartListId()));
        activity.database.deleteStartListRootEntry(Integer.parseInt(item.getStartListId()));

        activity.startLists.remove(activity.deleteIndex);

        if (activity.deleteIndex < activity.selectedListIndex) {
            activity.selectedListIndex--;
        } else if (activity.deleteIndex == activity.selectedListIndex) {
            activity.selectedListIndex = -1;
            activity.deleteIndex = -1;
        } else {
            activity.deleteIndex = -1;
        }

        // Full refresh, because every row after the removed one changes position.
        notifyDataSetChanged();
    }

    /**
     * Writes the new name to the database and to the node at selectedListIndex, so the renamed
     * list must be the open row. Setting enabled makes its sync button visible on the next bind.
     */
    public void renameLocalStartList(TreeNode item, String newName) {
        activity.database.updateStartIdLocal(Integer.parseInt(item.getStartListId()), newName);
        activity.startLists.get(activity.selectedListIndex).setStartId(newName);
        activity.startLists.get(activity.selectedListIndex).setEnabled(true);
        notifyDataSetChanged();
    }

    public ArrayList<TreeNode> getItems() {
        return items;
    }

    /**
     * Uses the field's window token, so it works for whichever edit field is losing focus.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public StartListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_start_list, parent, false);
        final StartListHolder holder = new StartListHolder(view);
        // The bold font asset is applied once, when the holder is created, not on every bind.
        new FontApplier(activity.getAssets(), "Roboto-Bold.ttf").applyFont((ViewGroup) view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final StartListHolder holder, final int position) {
        // On tablets the discover button is scaled up by 30 percent on both axes.
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            holder.discoverButton.setScaleX((float) 1.3);
            holder.discoverButton.setScaleY((float) 1.3);
        }

        // Only nodes flagged enabled get a sync button; renameLocalStartList sets that flag.
        if (items.get(position).isEnabled())
            holder.syncButton.setVisibility(View.VISIBLE);
        else
            holder.syncButton.setVisibility(View.GONE);

        holder.nameText.setText(items.get(position).getStartId());

        // The open row is marked in the node's selected flag (its expanded flag is the stored
        // is_create_local: a list made on this device, kept local).
        // Expanded state is rebuilt from selectedListIndex on every bind, so after
        // notifyDataSetChanged only one row stays open.
        if (activity.selectedListIndex != position) {
            holder.arrowButton.setImageResource(R.drawable.icn_right_arrow_white);
            holder.childLayout.setVisibility(View.GONE);
            items.get(position).setSelected(false);
        } else {
            holder.arrowButton.setImageResource(R.drawable.icn_down_arrow_white);
            items.get(position).setSelected(true);
        }

        // With the none option shown, row 0 has no arrow or delete button, so it can be picked by
        // name but not opened or deleted.
        if (activity.showNoneOption) {
            if (position == 0) {
                holder.arrowButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                holder.arrowButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        }

        // Reads the selected flag set just above, so only the row at selectedListIndex builds its
        // inner controls; closed rows also hide the add-entry form.
        if (!items.get(position).isSelected()) {
            holder.childLayout.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
        } else {
            holder.childLayout.setVisibility(View.VISIBLE);

            // The name editor is refilled from the node on every bind, so unsaved text is lost
            // whenever the list refreshes.
            holder.nameEdit.setText(items.get(position).getStartId());

            // A new layout manager and a new nested adapter are made on every bind of the open
            // row.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
            holder.initialRecycler.setLayoutManager(mLayoutManager);

            // Lists with children give the nested adapter the activity and the child list; empty
            // or null child lists use the flag-only constructor. Either way the node's expanded
            // flag is passed on.
            if (items.get(position).getChildren() != null && items.get(position).getChildren().size() > 0)
                initialAdapter = new InitialEditAdapter(activity, items.get(position).getChildren(), items.get(position).isExpanded());
            else
                initialAdapter = new InitialEditAdapter(items.get(position).isExpanded());

            holder.initialRecycler.setAdapter(initialAdapter);

            holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.saveNameButton.setVisibility(View.VISIBLE);
                        showKeyboard(holder.nameEdit);
                    } else {
                        holder.saveNameButton.setVisibility(View.INVISIBLE);
                        hideKeyboard(holder.nameEdit);
                    }
                }
            });

            // Fades from opaque to transparent over 200 ms, reversing and repeating without end,
            // so the button blinks with a 400 ms cycle while scanning.
            fadeAnimation = new AlphaAnimation(1, 0);
            fadeAnimation.setDuration(200);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.setRepeatCount(-1);
            fadeAnimation.setRepeatMode(Animation.REVERSE);

            // Restores or clears the blink on rebind, because scanning is activity state and the
            // view may be recycled.
            if (activity.scanning)
                holder.discoverButton.startAnimation(fadeAnimation);
            else
                holder.discoverButton.clearAnimation();

            holder.discoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles on activity.scanning. When idle, it records this row as the pending
                    // list, starts the blink and opens BLEPermissionsActivity for a result; the
                    // scan itself is not started here.
                    if (!activity.scanning) {
                        activity.pendingListIndex = position;
                        activity.listsLoaded = true;
                        holder.discoverButton.startAnimation(fadeAnimation);

                        Intent intent = new Intent(activity, BLEPermissionsActivity.class);
                        activity.startActivityForResult(intent, 100);
                    } else {
                        // Stopping collects the checked children as StartItems holding the chip id
                        // and the initial.
                        ArrayList<StartItem> chipList = new ArrayList<>();
                        for (int i = 0; i < items.get(position).getChildren().size(); i++) {
                            if (items.get(position).getChildren().get(i).isChecked()) {
                                StartItem chipEntry = new StartItem();
                                chipEntry.setStartId(items.get(position).getChildren().get(i).getStartId());
                                chipEntry.setInitial(items.get(position).getChildren().get(i).getInitial());
                                chipList.add(chipEntry);
                            }
                        }

                        if (chipList.size() > 0) {
                            // Uploads only when online, the server is marked available and the
                            // node is not expanded; otherwise it saves locally. With nothing
                            // checked, nothing is stored but the scan still stops.
                            if (NetworkUtils.isNetworkAvailable(activity) && !items.get(position).isExpanded() && AppConfig.serverAvailable)
                                activity.uploadScannedEntries(chipList, items.get(position));
                            else
                                activity.saveScannedEntries(chipList, items.get(position));
                        }

                        holder.discoverButton.clearAnimation();

                        // The device type is compared ignoring case; any other type stops no
                        // scanner, but the scan flags below are still cleared.
                        if (activity.deviceType.equalsIgnoreCase("fxchipBLE"))
                            activity.bleScanner.stopScan();
                        else if (activity.deviceType.equalsIgnoreCase("fxSwim"))
                            activity.swimScanner.stopScan();

                        // Resets scan state so the next tap starts a new discovery, and the screen
                        // may sleep again.
                        activity.scanning = false;
                        activity.mainContent.setKeepScreenOn(false);

                        activity.listsLoaded = false;
                        activity.pendingListIndex = -1;
                    }
                }
            });

            holder.saveNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank names (after trim) are rejected. Online renames store the trimmed name
                    // in activity.newItemName before sending, with no duplicate check here.
                    // Offline renames first check the local database and show the unique-name
                    // toast if the name is taken.
                    if (holder.nameEdit.getText().toString().trim().length() > 0) {
                        if (NetworkUtils.isNetworkAvailable(activity) && !items.get(position).isExpanded() && AppConfig.serverAvailable) {
                            holder.nameEdit.clearFocus();
                            activity.newItemName = holder.nameEdit.getText().toString().trim();
                            renameStartListOnServer(items.get(position), holder.nameEdit.getText().toString().trim());
                        } else {
                            if (!activity.database.hasStartIdForUser(holder.nameEdit.getText().toString().trim())) {
                                holder.nameEdit.clearFocus();
                                renameLocalStartList(items.get(position), holder.nameEdit.getText().toString().trim());
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_start_list_name), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.addDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form opens only for entry types 0 or 1, or for lists with no children;
                    // other types that have children get the import alert.
                    if (items.get(position).getEntryType() == 0 || items.get(position).getEntryType() == 1 || items.get(position).getChildren().size() <= 0) {
                        // Refused once the nested adapter holds 100 entries. The number field is
                        // prefilled with the next position, so 7 entries gives 8.
                        if (initialAdapter != null && initialAdapter.getItems().size() < 100) {
                            holder.chipIdEdit.setText("");
                            holder.initialEdit.setText("");

                            holder.editLayout.setVisibility(View.VISIBLE);

                            if (initialAdapter != null)
                                holder.numberEdit.setText(String.valueOf((initialAdapter.getItems().size() + 1)));
                            else
                                holder.numberEdit.setText(String.valueOf(1));

                            holder.chipIdEdit.requestFocus();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.enter_maximum_hundred_ids), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.start_list_import_alert_msg), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.chipIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showKeyboard(holder.chipIdEdit);
                    } else {
                        hideKeyboard(holder.chipIdEdit);
                    }
                }
            });

            holder.initialEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showKeyboard(holder.initialEdit);
                    } else {
                        hideKeyboard(holder.initialEdit);
                    }
                }
            });

            // Holders are recycled and rebound, so the old watcher is removed before a new one is
            // added; otherwise each bind would stack another listener on the same field.
            if (holder.chipIdWatcher != null)
                holder.chipIdEdit.removeTextChangedListener(holder.chipIdWatcher);
            MyText chipIdWatcher = new MyText(chipIdPrefix, holder.chipIdEdit);
            holder.chipIdWatcher = chipIdWatcher;
            holder.chipIdEdit.addTextChangedListener(chipIdWatcher);

            if (holder.initialWatcher != null)
                holder.initialEdit.removeTextChangedListener(holder.initialWatcher);
            holder.initialWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Forces upper case by replacing the text and moving the cursor to the end, so
                // "ab" becomes "AB". setText runs this watcher again, but that pass finds the text
                // already upper case and stops, so there is no loop.
                @Override
                public void afterTextChanged(Editable s) {
                    String originalText = s.toString();
                    if (!originalText.equals(originalText.toUpperCase())) {
                        holder.initialEdit.setText(originalText.toUpperCase());
                        holder.initialEdit.setSelection(originalText.toUpperCase().length());
                    }
                }
            };
            holder.initialEdit.addTextChangedListener(holder.initialWatcher);

            holder.saveInitialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks in order that the chip id is non-empty, is exactly 7 characters (the
                    // length of the mask) and has a non-empty initial; each failure has its own
                    // toast.
                    if (holder.chipIdEdit.getText().toString().trim().length() > 0) {
                        if (holder.chipIdEdit.getText().toString().trim().length() == 7) {
                            if (holder.initialEdit.getText().toString().trim().length() > 0) {
                                // Online with a non-expanded node, the add request goes to the
                                // server with no duplicate checks. Otherwise the local database is
                                // checked for a duplicate chip id and then a duplicate initial in
                                // this list before the activity adds the entry.
                                if (NetworkUtils.isNetworkAvailable(activity) && !items.get(position).isExpanded() && AppConfig.serverAvailable) {
                                    holder.editLayout.setVisibility(View.GONE);
                                    addInitialOnServer(holder.chipIdEdit.getText().toString().trim(), holder.initialEdit.getText().toString().trim(), items.get(position));
                                } else {
                                    if (!activity.database.startListExists(Integer.parseInt(items.get(position).getStartListId()), holder.chipIdEdit.getText().toString().trim())) {
                                        if (!activity.database.hasStartListInitial(Integer.parseInt(items.get(position).getStartListId()), holder.initialEdit.getText().toString().trim())) {
                                            holder.chipIdEdit.clearFocus();
                                            holder.initialEdit.clearFocus();
                                            holder.editLayout.setVisibility(View.GONE);
                                            activity.addStartEntry(holder.chipIdEdit.getText().toString().trim(), holder.initialEdit.getText().toString().trim(), items.get(position));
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

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While scanning, this and the other row actions show the stop-discovery toast
                // instead.
                if (!activity.scanning) {
                    // Only with the none option does tapping a name pick the list. The id, name,
                    // enabled flag as isLocal and the whole node go on the activity's own launch
                    // intent, which becomes the result before the activity finishes.
                    if (activity.showNoneOption) {
                        Intent returnIntent = activity.getIntent();

                        returnIntent.putExtra("start_list_id", items.get(position).getStartListId());
                        returnIntent.putExtra("start_id", items.get(position).getStartId());
                        returnIntent.putExtra("isLocal", items.get(position).isEnabled());
                        returnIntent.putExtra("startlist", items.get(position));

                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                    }

                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.scanning) {
                    // Closing clears selectedListIndex to -1 and opening sets it to this position.
                    // The full refresh then rebinds every row, so any previously open row closes.
                    if (items.get(position).isSelected()) {
                        activity.selectedListIndex = -1;
                        items.get(position).setSelected(false);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        items.get(position).setSelected(true);
                        activity.selectedListIndex = position;
                    }

                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.scanning)
                    confirmDeleteStartList(position, items.get(position));
                else
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
            }
        });

        holder.syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.scanning) {
                    // Checks the network first, then server availability, showing the matching
                    // dialog for each failure before asking to confirm.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (AppConfig.serverAvailable) {
                            confirmSyncStartList(position, items.get(position));
                        } else {
                            NetworkUtils.showServerErrorDialog(activity);
                        }
                    } else {
                        NetworkUtils.showNoInternetDialog(activity);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void showKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 requests the keyboard with no extra show options.
        in.showSoftInput(view, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. On confirm, deleteIndex and
     * deletedItemId are stored first, so both delete paths can read them.
     */
    public void confirmDeleteStartList(final int position, final TreeNode item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        alertDialog.setMessage(this.activity.getString(R.string.delete_start_list_confirm_message));
        alertDialog.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.deleteIndex = position;
                activity.deletedItemId = items.get(activity.deleteIndex).getStartListId();
                // Nodes with the expanded flag set are deleted locally at once. Others need the
                // network and a reachable server; otherwise the dialog closes, an error dialog
                // appears and nothing is deleted.
                if (!items.get(position).isExpanded()) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (AppConfig.serverAvailable) {
                            deleteStartListOnServer(item);
                        } else {
                            dialog.dismiss();
                            NetworkUtils.showServerErrorDialog(activity);
                        }
                    } else {
                        dialog.dismiss();
                        NetworkUtils.showNoInternetDialog(activity);
                    }
                } else {
                    deleteLocalStartList(item);
                }
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void confirmSyncStartList(final int position, final TreeNode item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        alertDialog.setMessage(this.activity.getString(R.string.start_list_sync_with_server_message));
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the position and list id on the activity as selectedItemIndex and
                // updatedListId before uploading the node.
                activity.selectedItemIndex = position;
                activity.updatedListId = item.getStartListId();
                uploadStartList(item);
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Adds the child to the list at selectedListIndex, so the open row must be the target. It then
     * sorts that list's children by trimmed start id in case-sensitive string order, so "AA-0002"
     * comes before "AA-0010".
     */
    public void addInitial(TreeNode treeNode) {
        items.get(activity.selectedListIndex).getChildren().add(treeNode);

        Collections.sort(items.get(activity.selectedListIndex).getChildren(), new Comparator<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                return o1.getStartId().trim().compareTo(o2.getStartId().trim());
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Sends a one-element JSON array holding the chip id as startId and the initial, together with
     * the list id and name, the user id from preferences and operation add. The visible list is
     * not changed here.
     */
    public void addInitialOnServer(String chipId, String initial, TreeNode selectedItem) {
        ArrayList<StartItem> entries = new ArrayList<>();
        StartItem entry = new StartItem();
        entry.setStartId(chipId);
        entry.setInitial(initial);
        entries.add(entry);

        Gson gson = new Gson();
        String jsonData = gson.toJson(entries);

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("user_id", activity.preferences.getString("user_id", ""));
        postDataParams.put("start_list_id", selectedItem.getStartListId());
        postDataParams.put("start_id", selectedItem.getStartId());
        postDataParams.put("operation", "add");
        postDataParams.put("data", jsonData);

        activity.apiClient.sendRequest(postDataParams, 220, "https://service.example/api-v15/startlist", true);
    }

    public void deleteStartListOnServer(TreeNode item) {
        HashMap<String, String> postDataParams = new HashMap<>();
        // Uses the user id stored on the node, whereas addInitialOnServer reads it from
        // preferences.
        postDataParams.put("user_id", item.getUserId());
        postDataParams.put("start_list_id", item.getStartListId());
        postDataParams.put("operation", "delete");

        activity.apiClient.sendRequest(postDataParams, 216, "https://service.example/api-v15/startlist", true);
    }

    public void renameStartListOnServer(TreeNode item, String newName) {
        // The data array carries the new name with an empty initial, while the start_id parameter
        // keeps the node's current name, so the request holds both the old and the new name.
        ArrayList<StartListEdit> entries = new ArrayList<>();
        StartListEdit entry = new StartListEdit();
        entry.setStartListId(item.getStartListId());
        entry.setStartId(newName);
        entry.setInitial("");
        entries.add(entry);

        Gson gson = new Gson();
        String jsonData = gson.toJson(entries);

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("user_id", item.getUserId());
        postDataParams.put("start_list_id", item.getStartListId());
        postDataParams.put("operation", "edit");
        postDataParams.put("start_id", item.getStartId());
        postDataParams.put("data", jsonData);

        activity.apiClient.sendRequest(postDataParams, 215, "https://service.example/api-v15/startlist", true);
    }

    /**
     * Holds every view of one row plus the two text watchers currently attached, so a rebind can
     * detach them before adding new ones.
     */
    public class StartListHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView deleteButton, arrowButton, addDataButton, saveNameButton, saveInitialButton, syncButton, discoverButton;
        EditText nameEdit, initialEdit, numberEdit, chipIdEdit;

        LinearLayout childLayout, editLayout;
        RecyclerView initialRecycler;
        MyText chipIdWatcher;
        TextWatcher initialWatcher;

        public StartListHolder(View itemView) {
            super(itemView);

            childLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutChild);
            nameText = (TextView) itemView.findViewById(R.id.textViewStartListName);
            deleteButton = (ImageView) itemView.findViewById(R.id.imageViewDeleteStartListItem);
            arrowButton = (ImageView) itemView.findViewById(R.id.imageViewArrow);
            addDataButton = (ImageView) itemView.findViewById(R.id.imageViewAddStartListData);
            syncButton = (ImageView) itemView.findViewById(R.id.imageViewSyncStartListToServer);
            editLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutEdit);
            numberEdit = (EditText) itemView.findViewById(R.id.editTextNo);
            chipIdEdit = (EditText) itemView.findViewById(R.id.editTextChipId);
            initialEdit = (EditText) itemView.findViewById(R.id.editTextInitial);
            saveInitialButton = (ImageView) itemView.findViewById(R.id.imageViewSaveInitialData);
            nameEdit = (EditText) itemView.findViewById(R.id.editTextName);
            saveNameButton = (ImageView) itemView.findViewById(R.id.imageViewSaveName);
            discoverButton = (ImageView) itemView.findViewById(R.id.imageViewDiscoverIds);
            initialRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewInitial);

            // setFilters replaces all existing filters, including any length limit from the
            // layout; the initial field gets a 4-character limit here.
            nameEdit.setFilters(new InputFilter[]{activity.controlCharFilter});
            chipIdEdit.setFilters(new InputFilter[]{activity.controlCharFilter});
            initialEdit.setFilters(new InputFilter[]{activity.controlCharFilter, new InputFilter.LengthFilter(4)});

            // Visibility is fixed when the holder is created, so a later change to useDeviceScan
            // only affects holders created after it.
            if (activity.useDeviceScan)
                discoverButton.setVisibility(View.VISIBLE);
            else
                discoverButton.setVisibility(View.GONE);
        }
    }
}
