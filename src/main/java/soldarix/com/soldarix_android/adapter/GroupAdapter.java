/*
 * Lists the user's groups in a RecyclerView, one row per GroupModel showing its trimmed name and
 * its icon. Tapping a row opens GroupDetailsActivity with the group's id, name and admin flag when
 * a network is available, and otherwise shows the network alert. addValue appends more groups to
 * the list given at construction and redraws.
 */
package soldarix.com.soldarix_android.Adapter;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.activity.GroupListActivity;
import soldarix.com.soldarix_android.model.GroupModel;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    GroupListActivity activity;
    /**
     * Replaced by the constructor argument, so the adapter works on the caller's list itself.
     */
    ArrayList<GroupModel> listGroup = new ArrayList<GroupModel>();


    public GroupAdapter(GroupListActivity activity, ArrayList<GroupModel> listGroup) {
        this.activity = activity;
        this.listGroup = listGroup;
    }


    public void addValue(ArrayList<GroupModel> groupList) {
        listGroup.addAll(groupList);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_group, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewGroupName.setText(listGroup.get(position).getName().trim());

        // The default group image shows while the icon loads and also when loading fails.
        Picasso.get().load(listGroup.get(position).getGroup_icon()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(holder.imageViewGroupImage);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time, not at bind time, so the same row can open
                // details or show the alert depending on the network when tapped.
                if (UTILS.isNetworkAvailable(activity)) {
                    // The intent is kept in the activity's own intent field before it is started.
                    activity.intent = new Intent(activity, GroupDetailsActivity.class);
                    activity.intent.putExtra("groupID", listGroup.get(position).getGroup_id());
                    activity.intent.putExtra("groupName", listGroup.get(position).getName());
                    activity.intent.putExtra("isAdmin", listGroup.get(position).getIs_admin());
                    activity.startActivity(activity.intent);
                } else {
                    UTILS.showNetworkAlertDialog(activity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listGroup.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imageViewGroupImage;
        TextView textViewGroupName;


        public ViewHolder(View itemView) {
            super(itemView);

            imageViewGroupImage = (RoundedImageView) itemView.findViewById(R.id.imageViewGroupImage);
            textViewGroupName = (TextView) itemView.findViewById(R.id.textViewGroupName);


            // The group name uses the list activity's bold typeface, set once per holder.
            textViewGroupName.setTypeface(activity.typefaceBold);

        }
    }

}
