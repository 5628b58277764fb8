/*
 * Lists rosters as an accordion in which at most one row, the activity's selectedPosition, is
 * expanded to show its students in a nested list. Row state lives on the activity: arrow taps set
 * selectedPosition and rebind everything, and each bind derives the roster's checked flag from it.
 * When activity.fromSession is set, tapping a name returns that roster as the activity result. The
 * delete icon leads through a confirm dialog to a delete request sent with the activity's API
 * client.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.activity.RosterListActivity;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RosterListAdapter extends RecyclerView.Adapter<RosterListAdapter.RosterViewHolder> {
    public RosterListActivity activity;
    public ArrayList<RosterEntry> rosters=new ArrayList<>();
    /**
     * Holds the child adapter from the most recent expanded bind only; it is replaced each time an
     * expanded row binds.
     */
    public RosterListAdapter2 childAdapter;

    public class RosterViewHolder extends RecyclerView.ViewHolder {
        TextView rosterNameText;
        LinearLayout childLayout;
        ImageView arrowImage,deleteImage;
        RecyclerView studentList;

        public RosterViewHolder(View itemView) {
            super(itemView);
            rosterNameText=(TextView)itemView.findViewById(R.id.textViewRosterName);
            childLayout=(LinearLayout) itemView.findViewById(R.id.linearLayoutChild);
            arrowImage=(ImageView)itemView.findViewById(R.id.imageViewArrow);
            deleteImage=(ImageView)itemView.findViewById(R.id.imageViewDeleteRoster);
            studentList=(RecyclerView)itemView.findViewById(R.id.recyclerViewStudentList);
            LinearLayout linearLayoutRosterName=(LinearLayout)itemView.findViewById(R.id.linearLayoutRosterName);
        }
    }

    public RosterListAdapter(RosterListActivity activity, ArrayList<RosterEntry> rosters) {
        this.activity=activity;
        this.rosters=rosters;
        Typeface boldTypeface= Typeface.createFromAsset(activity.getAssets(),"Roboto-Bold.ttf");
    }

    @Override
    public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(activity).inflate(R.layout.adapter_roster_list,parent,false);
        RosterViewHolder rosterViewHolder=new RosterViewHolder(view);
        // Runs once per created holder, on the inflated row root, rather than on each bind.
        FontApplier applier=new FontApplier(activity.getAssets(),"Roboto-Bold.ttf");
        applier.applyFont((ViewGroup) view);
        return rosterViewHolder;
    }

    @Override
    public int getItemCount() {
        return rosters.size();
    }

    /**
     * Asks for confirmation before deleting. The delete button sends the request only when there
     * is network access and AppConfig.isPremium is set; otherwise the dialog closes and a
     * no-internet or upgrade message is shown. Back and outside touches cannot dismiss the dialog,
     * so a button must be picked.
     */
    public void showDeleteDialog(int deletePosition, final RosterEntry roster) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.delet_roster_message));
        alertDialog.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (AppConfig.isPremium) {
                        // The row index is left on the activity before the request, because
                        // deleteRoster carries only the roster list id.
                        activity.deletePosition = deletePosition;
                        deleteRoster(roster);
                    } else {
                        dialog.dismiss();
                        NetworkUtils.showUpgradeMessage(activity);
                    }
                } else {
                    dialog.dismiss();
                    NetworkUtils.showNoInternetDialog(activity);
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

    /**
     * Builds the delete request from the stored user id (empty if none), the operation name and
     * the roster's list id, then sends it. This method does not change the rosters list itself.
     */
    public void deleteRoster(RosterEntry roster) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", activity.preferences.getString("user_id", ""));
        map.put("operation", "delete");
        map.put("roster_list_id", roster.getRosterListId());

        activity.apiClient.sendRequest(map, 270, "https://api.example/api-v15/rosterList", true);
    }

    @Override
    public void onBindViewHolder(RosterViewHolder holder, final int position) {
        holder.rosterNameText.setText(rosters.get(position).getName());

        // The checked state is rewritten from selectedPosition on each bind, so a recycled
        // roster's old flag cannot leave two rows open. With selectedPosition 2, row 2 gets the
        // down arrow and every other row collapses.
        if (activity.selectedPosition!=position){
            holder.arrowImage.setImageResource(R.drawable.icn_right_arrow_white);
            holder.childLayout.setVisibility(View.GONE);
            rosters.get(position).setChecked(false);
        }else{
            holder.arrowImage.setImageResource(R.drawable.icn_down_arrow_white);
            rosters.get(position).setChecked(true);
        }


        if (!rosters.get(position).isChecked()){
            holder.childLayout.setVisibility(View.GONE);
        }else{
            holder.childLayout.setVisibility(View.VISIBLE);
            // A new layout manager and child adapter are set each time an expanded row binds. A
            // roster with no students gets the no-argument RosterListAdapter2.
            LinearLayoutManager layoutManager=new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
            holder.studentList.setLayoutManager(layoutManager);

            if (rosters.get(position).getList()!=null&&rosters.get(position).getList().size()>0){
                childAdapter=new RosterListAdapter2(activity,rosters.get(position));
            }else{
                childAdapter=new RosterListAdapter2();
            }
            holder.studentList.setAdapter(childAdapter);
        }
        holder.rosterNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name taps act only when activity.fromSession is set. A roster with students is
                // put on the activity's own intent under "roster" and returned with RESULT_OK,
                // which finishes the screen. An empty roster shows a toast and the screen stays
                // open.
                if (activity.fromSession){
                    if (rosters.get(position).getList()!=null&&rosters.get(position).getList().size()>0){
                        Intent intent=activity.getIntent();
                        intent.putExtra("roster",rosters.get(position));
                        activity.setResult(Activity.RESULT_OK,intent);
                        activity.finish();
                    }else{
                        Toast.makeText(activity,activity.getString(R.string.empty_roster_list_message),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        holder.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row and records it on the activity, using -1 when the row closes.
                // The full rebind then collapses the row that was open before: if row 2 is open
                // and row 5's arrow is tapped, selectedPosition becomes 5 and row 2 closes.
                if (rosters.get(position).isChecked()){
                    rosters.get(position).setChecked(false);
                    holder.childLayout.setVisibility(View.GONE);
                    activity.selectedPosition=-1;
                }else{
                    rosters.get(position).setChecked(true);
                    activity.selectedPosition=position;
                }
                notifyDataSetChanged();
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bind-time position along with the roster, so the dialog can record
                // which row is being deleted.
                showDeleteDialog(position,rosters.get(position));
            }
        });

    }
}
