/*
 * Shows a list of distance templates in a RecyclerView, where only the row whose position equals
 * activity.selectedPosition is expanded into an editor. In the editor the user can rename the
 * template, see its distances in a nested list and add one more distance. Each rename, distance
 * save or delete becomes a parameter map passed to activity.api.sendRequest, and only after a
 * network check and AppConfig.serverAvailable. The adapter never changes its own list after a
 * request. When activity.fromSession is set, tapping a name hands that template's id and name back
 * to the calling screen.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.CustomEditTextListener.DecimalFilter;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Expansion state lives in two places that each bind keeps in step: activity.selectedPosition, and
 * the checked flag on each Workout, which onBindViewHolder overwrites from it.
 */
public class DistanceTemplateAdapter extends RecyclerView.Adapter<DistanceTemplateAdapter.TemplateViewHolder> {

    public DistanceBetweenTransmittersActivity activity;
    public ArrayList<Workout>templates;
    /**
     * Holds the nested list adapter of the last expanded row bound. The add and save handlers read
     * their current distance list from it.
     */
    public DistanceRecyclerViewAdapter entryAdapter;

    /**
     * The list is kept by reference rather than copied, so the activity's later changes to it show
     * up once the adapter is notified.
     */
    public DistanceTemplateAdapter(DistanceBetweenTransmittersActivity activity, ArrayList<Workout> templates){
        this.activity=activity;
        this.templates=templates;
        LayoutInflater linflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface tBold = Typeface.createFromAsset(activity.getAssets(),"Roboto-Bold.ttf");
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        View v= LayoutInflater.from(activity).inflate(R.layout.adapter_distance_template,parent,false);
        TemplateViewHolder vh=new TemplateViewHolder(v);
        // Applies the bold font to the row's view tree once per holder rather than on every bind.
        FontApplier fa=new FontApplier(activity.getAssets(),"Roboto-Bold.ttf");
        fa.applyFont((ViewGroup) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        // Pins the locale so the decimal separator does not follow the device locale. Pattern #.##
        // gives at most two decimals and drops trailing zeros, so 91.440 prints as 91.44.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        formatter.applyPattern("#.##");
        holder.templateName.setText(templates.get(position).getTemplate());
        // Any row other than the selected one is forced closed here, so after notifyDataSetChanged
        // at most one row stays expanded.
        if(activity.selectedPosition!=position){
            holder.arrowView.setImageResource(R.drawable.icn_right_arrow_white);
            holder.childLayout.setVisibility(View.GONE);
            templates.get(position).setChecked(false);
        }
        else {
            holder.arrowView.setImageResource(R.drawable.icn_down_arrow_white);
            templates.get(position).setChecked(true);
        }
        // When picking a template for a session, the first row cannot be expanded or deleted; its
        // arrow and delete icons are hidden but keep their space.
        if(activity.fromSession){
            if(position==0){
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            else{
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
        // The add-distance input row starts hidden on collapse and only appears after the add
        // button is pressed.
        if(!templates.get(position).isChecked()){
            holder.childLayout.setVisibility(View.GONE);
            holder.editTextLayout.setVisibility(View.GONE);
        }else {
            holder.childLayout.setVisibility(View.VISIBLE);
            holder.nameInput.setText(templates.get(position).getTemplate());
            LinearLayoutManager llm=new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
            holder.distanceList.setLayoutManager(llm);
            // A template with a non-null, non-empty distance string gets an adapter built from the
            // Workout; otherwise the nested list uses the no-argument adapter.
            if(templates.get(position).getDistance()!=null&&!templates.get(position).getDistance().equalsIgnoreCase(""))
            entryAdapter=new DistanceRecyclerViewAdapter(activity,templates.get(position));
            else
            entryAdapter=new DistanceRecyclerViewAdapter();
            holder.distanceList.setAdapter(entryAdapter);
            // Focus toggles both the save-name icon and the soft keyboard, so the save icon only
            // shows while the name is being edited.
            holder.nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        holder.saveNameButton.setVisibility(View.VISIBLE);
                        showKeyboard(holder.nameInput);
                    }
                    else{
                        holder.saveNameButton.setVisibility(View.INVISIBLE);
                        hideKeyboard(holder.nameInput);
                    }
                }
            });

            holder.saveNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed name must be non-empty. The request is sent only when the device
                    // is connected and AppConfig.serverAvailable is true, and each failing case
                    // shows its own message.
                    if(holder.nameInput.getText().toString().trim().length()>0){
                        if(NetworkUtils.isNetworkAvailable(activity)){
                            if(AppConfig.serverAvailable)
                            editTemplateName(templates.get(position),holder.nameInput.getText().toString().trim());
                            else NetworkUtils.showServerErrorDialog(activity);
                        }
                        else NetworkUtils.showNoInternetDialog(activity);
                    }else
                    {
                        Toast.makeText(activity,activity.getString(R.string.enter_template_name),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.addDistanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding is allowed while the current list has fewer than ten entries. The
                    // label shows the next ordinal: three saved distances show 4.
                    if(entryAdapter!=null&&entryAdapter.getList().size()<10){
                        holder.editTextLayout.setVisibility(View.VISIBLE);
                        if(entryAdapter!=null)
                            holder.positionView.setText(String.valueOf(entryAdapter.getList().size()+1));
                        else holder.positionView.setText(String.valueOf(1));
                        // Focusing the input fires its focus listener, which raises the keyboard.
                        holder.distanceInput.requestFocus();
                    }
                    else Toast.makeText(activity,activity.getString(R.string.enter_maximum_ten_distance),Toast.LENGTH_SHORT).show();
                }
            });

            holder.distanceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b)
                    showKeyboard(holder.distanceInput);
                    else hideKeyboard(holder.distanceInput);
                }
            });
            // Holders are recycled across binds, so the previous watcher is removed first;
            // otherwise watchers would pile up on the same EditText.
            if(holder.distanceWatcher!=null)holder.distanceInput.removeTextChangedListener(holder.distanceWatcher);
            holder.distanceWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text=editable.toString();
                    // A leading 0 or a leading decimal point clears the field. For input 0.5 or .5
                    // the text becomes empty, and the watcher's re-run on empty text changes
                    // nothing, so there is no loop.
                    if(text.startsWith("0"))holder.distanceInput.setText("");
                    if(text.startsWith("."))holder.distanceInput.setText("");
                }
            };
            holder.distanceInput.addTextChangedListener(holder.distanceWatcher);
            holder.saveDistanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String distance="",totalDistance="";
                    // Only a blank (after trim) entry is rejected here; the value is parsed only
                    // in the yards branch below.
                    if(holder.distanceInput.getText().toString().trim().length()>0){

                        // Joins the existing entries with commas and no trailing comma: entries 50
                        // and 100 give 50,100.
                        String[] arr = new String[entryAdapter.getList().size()];
                        arr = entryAdapter.getList().toArray(arr);
                       for(int i=0;i<arr.length;i++){
                           if(totalDistance.equalsIgnoreCase(""))
                               totalDistance=totalDistance+arr[i];
                           else
                               totalDistance=totalDistance+","+arr[i];
                       }
                        // non-metric input is entered in yards and converted to metres
                        if(totalDistance.equalsIgnoreCase(""))
                            distance=activity.useMetric?holder.distanceInput.getText().toString().trim():formatter.format(Float.parseFloat(holder.distanceInput.getText().toString().trim())/1.093613);
                        else
                            distance=activity.useMetric? totalDistance+","+holder.distanceInput.getText().toString().trim() : totalDistance+","+formatter.format(Float.parseFloat(holder.distanceInput.getText().toString().trim())/1.093613);
                        // The whole comma-separated list is sent, not only the new entry. The
                        // nested list is not updated locally here.
                        if(NetworkUtils.isNetworkAvailable(activity)){
                            if(AppConfig.serverAvailable)
                            editDistance(distance,templates.get(position));
                            else NetworkUtils.showServerErrorDialog(activity);
                        }
                        else NetworkUtils.showNoInternetDialog(activity);
                    }
                    else Toast.makeText(activity,activity.getString(R.string.enter_valid_distance_value),Toast.LENGTH_SHORT).show();
                }
            });
        }
            // Outside session mode a name tap does nothing. In session mode it reuses the
            // activity's launching Intent, adds the id and template extras, and returns RESULT_OK.
            holder.templateName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(activity.fromSession){
                        Intent intent=activity.getIntent();
                        intent.putExtra("distance_id",templates.get(position).getId());
                        intent.putExtra("template",templates.get(position).getTemplate());
                        activity.setResult(Activity.RESULT_OK,intent);
                        activity.finish();
                    }
                }
            });

            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Collapsing sets selectedPosition to -1, so no row is expanded. Expanding
                   // points it at this row, and the rebind then closes whichever row was open
                   // before.
                   if(templates.get(position).isChecked()){
                       templates.get(position).setChecked(false);
                       holder.childLayout.setVisibility(View.GONE);
                       activity.selectedPosition=-1;
                   }
                   else{
                       templates.get(position).setChecked(true);
                       activity.selectedPosition=position;
                   }
                    // A full rebind is needed because the change can affect two rows: the one
                    // closing and the one opening.
                    notifyDataSetChanged();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time and is passed on together with
                    // that row's Workout.
                    confirmDelete(position,templates.get(position));
                }
            });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Inner (non-static) so the constructor can read activity.useMetric and
     * activity.controlCharFilter while views are looked up.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder{
        TextView templateName;
        ImageView deleteButton,arrowView,saveDistanceButton,addDistanceButton,saveNameButton;
        EditText distanceInput, nameInput;
        TextWatcher distanceWatcher;
        LinearLayout childLayout,editTextLayout;
        RecyclerView distanceList;
        TextView positionView,unitView;
        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateName=(TextView)itemView.findViewById(R.id.textViewTemplateName);
            deleteButton=(ImageView)itemView.findViewById(R.id.imageViewDeleteTemplate);
            childLayout=(LinearLayout)itemView.findViewById(R.id.linearLayoutChild);
            arrowView=(ImageView)itemView.findViewById(R.id.imageViewArrow);
            editTextLayout=(LinearLayout)itemView.findViewById(R.id.linearLayoutEditText);
            positionView=(TextView)itemView.findViewById(R.id.textViewPos);
            distanceInput=(EditText)itemView.findViewById(R.id.editTextEnterDistance);
            saveDistanceButton=(ImageView)itemView.findViewById(R.id.imageViewSaveDistance);
            addDistanceButton=(ImageView)itemView.findViewById(R.id.imageViewAddTemplateListData);
            TextView nameView = (TextView)itemView.findViewById(R.id.textViewName);
            nameInput=(EditText)itemView.findViewById(R.id.editTextNameDistance);
            saveNameButton=(ImageView)itemView.findViewById(R.id.imageViewSaveName);
            distanceList=(RecyclerView)itemView.findViewById(R.id.recyclerViewDistance);
            unitView=(TextView)itemView.findViewById(R.id.textViewDistanceUnit);
            // The unit label is set once per holder from useMetric, so it does not follow a later
            // change of that flag on a recycled holder.
            unitView.setText(activity.useMetric?"m":"yd");
            // setFilters replaces any filters from the layout, leaving only the one given for each
            // field.
            nameInput.setFilters(new InputFilter[]{activity.controlCharFilter});
            distanceInput.setFilters(new InputFilter[]{new DecimalFilter(2)});
        }
    }

    /**
     * Uses the view's window token, so the view must be attached for the keyboard to close.
     */
    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,0);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must pick Delete or
     * Cancel.
     */
    public void confirmDelete(final int position, final Workout workout){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setMessage(activity.getString(R.string.delete_template_confirm_message));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.delete),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            if(AppConfig.serverAvailable){
                                // The row position is stored on the activity before the request,
                                // so it is in place by the time the response is handled there.
                                activity.pendingPosition=position;
                                deleteTemplate(workout);

                            }        else {
                                dialog.dismiss();
                                NetworkUtils.showServerErrorDialog(activity);
                            }
                        }
                        else {
                            dialog.dismiss();
                            NetworkUtils.showNoInternetDialog(activity);
                        }
                    }
                });
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Sends the full new distance list with the template's unchanged name and its id. user_id is
     * read from preferences and sent as an empty string when absent.
     */
    public void editDistance(String distance,Workout workout){
        HashMap<String,String> params=new HashMap<>();
        params.put("type","distance_between_transmitter");
        params.put("distance",distance);
        params.put("template",workout.getTemplate());
        params.put("operation","edit");
        params.put("id",workout.getId());
        params.put("user_id",activity.preferences.getString("user_id",""));
        // The three calls share one endpoint and the trailing true argument, and differ in their
        // parameters and in the numeric code passed.
        activity.api.sendRequest(params,206,"https://service.example/api-v15/set_destance_between_transmitter",true);
    }

    /**
     * Delete needs only the template id and user_id; no distance or name is sent.
     */
    public void deleteTemplate(Workout workout){
        HashMap<String,String> params=new HashMap<>();
        params.put("type","distance_between_transmitter");
        params.put("user_id",activity.preferences.getString("user_id",""));
        params.put("operation","delete");
        params.put("id",workout.getId());
        activity.api.sendRequest(params,212,"https://service.example/api-v15/set_destance_between_transmitter",true);
    }

    /**
     * A rename resends the workout's current distance string alongside the new name, so the edit
     * operation carries both fields just as a distance edit does.
     */
    public void editTemplateName(Workout workout,String name){
        HashMap<String,String> params=new HashMap<>();
        params.put("type","distance_between_transmitter");
        params.put("user_id",activity.preferences.getString("user_id",""));
        params.put("distance",workout.getDistance());
        params.put("operation","edit");
        params.put("id",workout.getId());
        params.put("template",name);
        activity.api.sendRequest(params,221,"https://service.example/api-v15/set_destance_between_transmitter",true);
    }
}
