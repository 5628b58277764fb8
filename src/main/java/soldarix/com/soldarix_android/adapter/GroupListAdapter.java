/*
 * Lists GroupSummary entries as rows with a trimmed name and a group icon. A tap opens
 * GroupDetailsActivity for that group only when a network connection is available, and shows the
 * no-internet dialog otherwise. The constructor list is the backing list, and addGroups appends to
 * it and refreshes all rows.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.model.GroupSummary;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    Context context;
    /**
     * Replaced by the constructor argument, so the caller's list is the one displayed and
     * extended.
     */
    ArrayList<GroupSummary> groups = new ArrayList<>();

    //Constructor.
    public GroupListAdapter (Context context, ArrayList<GroupSummary> list){

        this.context = context;
        this.groups = list;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView groupImage;
        TextView groupName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupImage = itemView.findViewById(R.id.imageViewGroupImage);
            groupName = itemView.findViewById(R.id.textViewGroupName);
        }
    }

    @Override
    public int getItemCount() {

        return groups.size();
    }

    public void addGroups(ArrayList<GroupSummary> addList){

        groups.addAll(addList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {

        // The name is trimmed for display only; the intent below passes it untrimmed.
        holder.groupName.setText(groups.get(position).getName().trim());

        //Image load.
        RequestCreator creator = Picasso.get().
                load(groups.get(position).getGroupIcon());
        // The default group icon serves both as the loading placeholder and as the fallback when
        // the URL fails to load.
        creator.placeholder(R.drawable.icn_default_group_dp);
        creator.error(R.drawable.icn_default_group_dp);
        creator.into(holder.groupImage);

        // Each bind replaces the row's listener, so a recycled row opens the group at the position
        // it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs on every tap, so the details screen never opens while offline.
                if (NetworkUtils.isNetworkAvailable(context)) {

                    Intent intent = new Intent(context, GroupDetailsActivity.class);
                    intent.putExtra("groupID", groups.get(position).getGroupId());
                    intent.putExtra("groupName", groups.get(position).getName());
                    // The admin flag goes along with the id and name, so the opened screen gets
                    // all three values from this summary.
                    intent.putExtra("isAdmin", groups.get(position).getIsAdmin());

                    context.startActivity(intent);
                } else {
                    NetworkUtils.showNoInternetDialog(context);
                }
            }
        });
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_group, parent, false);
        return new GroupViewHolder(view);
    }
}
