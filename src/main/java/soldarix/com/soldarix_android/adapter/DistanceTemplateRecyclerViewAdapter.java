/*
 * Lists saved distance templates as expandable rows, each holding a nested list of distances, and
 * sends add, rename and delete edits to a server. Binding reads the host activity's
 * selectedPosition and fromSession fields, so those decide which row is open and whether tapping a
 * name returns a template to the caller. The arrow handler writes selectedPosition and then
 * rebinds every row. An open row stores its child adapter in the shared
 * distanceRecyclerViewAdapter field, which the add and save handlers read to count and join the
 * existing distances. The three request methods post form parameters through VolleyRequestCommon,
 * each with its own request code; no response is handled in this class.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.CustomEditTextListener.DecimalFilter;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.model.Workout;

import java.util.ArrayList;
import java.util.HashMap;

public class DistanceTemplateRecyclerViewAdapter extends RecyclerView.Adapter<DistanceTemplateRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Besides being the context, the activity supplies the shared state this adapter reads and
     * writes: selectedPosition, fromSession, pendingPosition and controlCharFilter.
     */
    public DistanceBetweenTransmittersActivity activity;
    public ArrayList<Workout> listDistance;
    Typeface typefaceBold;

    public DistanceTemplateRecyclerViewAdapter(DistanceBetweenTransmittersActivity activity, ArrayList<Workout> listDistance) {
        this.activity = activity;
        this.listDistance = listDistance;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typefaceBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");

    }

    @Override
    public DistanceTemplateRecyclerViewAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View v = LayoutInflater.from(activity).inflate(R.layout.adapter_distance_template, parent, false);
        DistanceTemplateRecyclerViewAdapter.ViewHolder vh = new DistanceTemplateRecyclerViewAdapter.ViewHolder(v);
        FontApplier fontChanger = new FontApplier(activity.getAssets(), "Roboto-Bold.ttf");
        // The cast requires the layout's root to be a ViewGroup, and applyFont gets the whole row
        // tree.
        fontChanger.applyFont((ViewGroup) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DistanceTemplateRecyclerViewAdapter.ViewHolder viewHolder, final int position) {

        viewHolder.textViewTemplateName.setText(listDistance.get(position).getTemplate());

        // Expansion comes only from activity.selectedPosition. Each bind overwrites the model's
        // expand flag from it, so at most one row is expanded, and the flag set in the arrow
        // handler matters only until the rebind.
        if (activity.selectedPosition != position) {
            viewHolder.imageViewArrow.setImageResource(R.mipmap.icn_right_arrow);
            viewHolder.linearLayoutChild.setVisibility(LinearLayout.GONE);
            listDistance.get(position).setChecked(false);
        } else {
            viewHolder.imageViewArrow.setImageResource(R.mipmap.icn_down_arrow);
            listDistance.get(position).setChecked(true);
        }

        // In session mode the first row's arrow and delete icons are hidden but keep their space,
        // so that template can be picked and never expanded or deleted here. Outside session mode
        // these visibilities are left as the layout sets them.
        if (activity.fromSession) {
            if (position == 0) {
                viewHolder.imageViewArrow.setVisibility(View.INVISIBLE);
                viewHolder.imageViewDeleteTemplate.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imageViewArrow.setVisibility(View.VISIBLE);
                viewHolder.imageViewDeleteTemplate.setVisibility(View.VISIBLE);
            }
        }

        // isChecked was just set from selectedPosition, so this test matches position against
        // selectedPosition. A closed row also hides the pending new-distance input.
        if (!listDistance.get(position).isChecked()) {
            viewHolder.linearLayoutChild.setVisibility(LinearLayout.GONE);
            viewHolder.linearLayoutEditText.setVisibility(LinearLayout.GONE);
        } else {
            viewHolder.linearLayoutChild.setVisibility(LinearLayout.VISIBLE);
            viewHolder.editTextName.setText(listDistance.get(position).getTemplate());
            // stackFromEnd lays items out from the bottom, so when the nested list is taller than
            // its space the last entries show first.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setStackFromEnd(true);
            viewHolder.recyclerViewDistance.setLayoutManager(layoutManager);

            // A non-empty distance string builds the child adapter from the model; otherwise the
            // no-argument constructor is used. At most one row is open, so the shared field ends
            // up holding the open row's child adapter.
            if (listDistance.get(position).getDistance() != null && !listDistance.get(position).getDistance().equalsIgnoreCase("")) {
                distanceRecyclerViewAdapter = new DistanceRecyclerViewAdapter(activity, listDistance.get(position));
                viewHolder.recyclerViewDistance.setAdapter(distanceRecyclerViewAdapter);
            } else {
                distanceRecyclerViewAdapter = new DistanceRecyclerViewAdapter();
                viewHolder.recyclerViewDistance.setAdapter(distanceRecyclerViewAdapter);
            }

            // Focus on the name field shows the save icon and the keyboard; losing focus hides
            // both.
            viewHolder.editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.imageViewSaveName.setVisibility(View.VISIBLE);
                        showKeyboard(viewHolder.editTextName);
                    } else {
                        viewHolder.imageViewSaveName.setVisibility(View.INVISIBLE);
                        hideKeyboard(viewHolder.editTextName);
                    }

                }
            });

            viewHolder.imageViewSaveName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is trimmed first, so input of only spaces becomes empty and shows
                    // the toast instead of sending a request.
                    if (viewHolder.editTextName.getText().toString().trim().length() > 0) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            callEditTemplateNameAPI(listDistance.get(position), viewHolder.editTextName.getText().toString().trim());
                        } else {
                            NetworkUtils.showNoInternetDialog(activity);
                        }

                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_template_name), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.imageViewAddTemplateListData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Caps a template at 10 distances. With 9 stored, the input row opens labelled
                    // 10; with 10 stored, or no child adapter, the toast appears instead.
                    if (distanceRecyclerViewAdapter != null && distanceRecyclerViewAdapter.getList().size() < 10) {
                        viewHolder.linearLayoutEditText.setVisibility(View.VISIBLE);

                        if (distanceRecyclerViewAdapter != null) {
                            // The label is the 1-based index the new entry will take: a list of
                            // size 3 shows "4".
                            viewHolder.textViewPos.setText(String.valueOf(distanceRecyclerViewAdapter.getList().size() + 1));
                        } else {
                            viewHolder.textViewPos.setText(String.valueOf(1));
                        }

                        viewHolder.editTextEnterDistance.requestFocus();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_maximum_ten_distance), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.editTextEnterDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showKeyboard(viewHolder.editTextEnterDistance);
                    } else {
                        hideKeyboard(viewHolder.editTextEnterDistance);
                    }

                }
            });

            // Clear the input when it starts with a leading zero or a decimal point
            if (viewHolder.distanceWatcher != null) {
                viewHolder.editTextEnterDistance.removeTextChangedListener(viewHolder.distanceWatcher);
            }
            viewHolder.distanceWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    String x = s.toString();
                    if (x.startsWith("0")) {
                        viewHolder.editTextEnterDistance.setText("");
                    }
                    if (x.startsWith("."))
                    {
                        viewHolder.editTextEnterDistance.setText("");
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            viewHolder.editTextEnterDistance.addTextChangedListener(viewHolder.distanceWatcher);
            // setFilters replaces any filters already on the field, so each bind leaves exactly
            // this one.
            viewHolder.editTextEnterDistance.setFilters(new InputFilter[]{new DecimalFilter(2)});

            viewHolder.imageViewSaveDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.editTextEnterDistance.getText().toString().trim().length() > 0) {
                        // Joins the existing distances with commas and appends the new value. For
                        // example, a stored list of "5" and "7.5" plus input "10" gives
                        // "5,7.5,10". With an empty list the result is just "10". The request
                        // carries the whole list, not only the new entry.
                        String distance = "";
                        String[] array = new String[distanceRecyclerViewAdapter.getList().size()];
                        array = distanceRecyclerViewAdapter.getList().toArray(array);
                        for (int i = 0; i < array.length; i++) {
                            if (distance.equalsIgnoreCase("")) {
                                distance = distance + array[i];
                            } else {
                                distance = distance + "," + array[i];
                            }
                        }
                        if (distance.equalsIgnoreCase(""))
                            distance = viewHolder.editTextEnterDistance.getText().toString().trim();
                        else
                            distance = distance + "," + viewHolder.editTextEnterDistance.getText().toString().trim();


                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            callAddDistanceAPI(distance, listDistance.get(position));
                        } else {
                            NetworkUtils.showNoInternetDialog(activity);
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_valid_distance_value), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Only in session mode does a tap on the name do anything. It puts the id and template on
        // the activity's own launching intent, sets RESULT_OK and finishes, which hands the choice
        // back to the caller.
        viewHolder.textViewTemplateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.fromSession) {
                    Intent intent = activity.getIntent();
                    intent.putExtra("distance_id", listDistance.get(position).getId());
                    intent.putExtra("template", listDistance.get(position).getTemplate());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });

        // Toggles the open row. Closing sets selectedPosition to -1, and opening sets it to this
        // position. notifyDataSetChanged then rebinds every row, so if row 2 was open and row 4's
        // arrow is tapped, selectedPosition becomes 4 and the rebind closes row 2.
        viewHolder.imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDistance.get(position).isChecked()) {
                    listDistance.get(position).setChecked(false);
                    viewHolder.linearLayoutChild.setVisibility(LinearLayout.GONE);
                    activity.selectedPosition = -1;
                } else {
                    {
                        listDistance.get(position).setChecked(true);
                        activity.selectedPosition = position;
                    }
                }
                notifyDataSetChanged();
            }
        });

        viewHolder.imageViewDeleteTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only opens the confirmation dialog; the request is sent from its
                // positive button.
                OpenDeleteTemplateConfirmationDialog(position, listDistance.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listDistance.size();
    }

    /**
     * There is one child adapter for the whole list, replaced on each bind of an open row. The add
     * and save handlers read it for the current distances.
     */
    public DistanceRecyclerViewAdapter distanceRecyclerViewAdapter;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTemplateName, textViewPos;
        ImageView imageViewArrow, imageViewAddTemplateListData, imageViewDeleteTemplate;
        ImageView imageViewSaveDistance, imageViewSaveName;
        EditText editTextEnterDistance, editTextName;
        LinearLayout linearLayoutChild, linearLayoutEditText;
        TextView textViewName;
        /**
         * Kept on the holder so the next bind of this view can remove it before adding a fresh
         * one.
         */
        TextWatcher distanceWatcher;

        RecyclerView recyclerViewDistance;


        public ViewHolder(final View itemView) {
            super(itemView);
            textViewTemplateName = (TextView) itemView.findViewById(R.id.textViewTemplateName);
            imageViewDeleteTemplate = (ImageView) itemView.findViewById(R.id.imageViewDeleteTemplate);
            linearLayoutChild = (LinearLayout) itemView.findViewById(R.id.linearLayoutChild);
            imageViewArrow = (ImageView) itemView.findViewById(R.id.imageViewArrow);
            linearLayoutEditText = (LinearLayout) itemView.findViewById(R.id.linearLayoutEditText);

            textViewPos = (TextView) itemView.findViewById(R.id.textViewPos);
            editTextEnterDistance = (EditText) itemView.findViewById(R.id.editTextEnterDistance);
            imageViewSaveDistance = (ImageView) itemView.findViewById(R.id.imageViewSaveDistance);
            imageViewAddTemplateListData = (ImageView) itemView.findViewById(R.id.imageViewAddTemplateListData);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            editTextName = (EditText) itemView.findViewById(R.id.editTextNameDistance);
            imageViewSaveName = (ImageView) itemView.findViewById(R.id.imageViewSaveName);

            recyclerViewDistance = (RecyclerView) itemView.findViewById(R.id.recyclerViewDistance);
            // Set once at creation. The views are reused across binds, so the filter stays on the
            // name field for every row this holder shows.
            editTextName.setFilters(new InputFilter[]{activity.controlCharFilter});
        }
    }

    /**
     * Returns the list the adapter renders, so changes made through it show after a notify call.
     */
    public ArrayList<Workout> getList() {
        return listDistance;
    }


    /**
     * Sends an edit with the template name unchanged and the full comma-joined distance string
     * built by the save handler, keyed by the template id and the current user.
     */
    public void callAddDistanceAPI(String distance, Workout distanceModel) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "distance_between_transmitter");
        params.put("distance", distance);
        params.put("template", distanceModel.getTemplate());
        params.put("operation", "edit");
        params.put("id", distanceModel.getId());
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.SET_DIFFRENT_DISTANCE_TRANSMITTERS_REQUEST_CODE, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so one of the two buttons must be
     * pressed. The row index goes onto activity.pendingPosition before the delete request is sent.
     */
    public void OpenDeleteTemplateConfirmationDialog(final int position, final Workout distanceModel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.delete_template_confirm_message));
        alertDialogBuilder.setPositiveButton((activity.getString(R.string.delete)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            activity.pendingPosition = position;
                            callDeleteTemplateAPI(distanceModel);
                        } else {
                            // Without a network the dialog is closed explicitly and the
                            // no-internet dialog is shown. pendingPosition is left untouched,
                            // since no request goes out.
                            dialog.dismiss();
                            NetworkUtils.showNoInternetDialog(activity);
                        }

                    }
                });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * A delete needs only the type, user, operation and template id; no name or distance is sent.
     */
    public void callDeleteTemplateAPI(Workout distanceModel) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "distance_between_transmitter");
        params.put("user_id", Constant.User_id);
        params.put("operation", "delete");
        params.put("id", distanceModel.getId());
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.DELETE_TEMPLATE_REQUEST_CODE, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    /**
     * A rename resends the template's current distance string with the new name. This mirrors
     * callAddDistanceAPI, which resends the current name with the new distances, so both fields go
     * together in every edit. toString holds the trimmed new name.
     */
    public void callEditTemplateNameAPI(Workout distanceModel, String toString) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "distance_between_transmitter");
        params.put("user_id", Constant.User_id);
        params.put("distance", distanceModel.getDistance());
        params.put("operation", "edit");
        params.put("id", distanceModel.getId());
        params.put("template", toString);
        VolleyRequestCommon.makeStringRequest(activity, params, Constant.EDIT_TEMPLATE_NAME_REQUEST_CODE, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    private void showKeyboard(View v) {
        InputMethodManager imm;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without the implicit or forced request options.
        imm.showSoftInput(v, 0);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the view's window token, so it acts on whichever window holds the
        // field.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
