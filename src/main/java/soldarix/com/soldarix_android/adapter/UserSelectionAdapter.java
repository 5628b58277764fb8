/*
 * Lists group members with a checkbox and lets the user pick at most one. The pick is written to
 * the member's invited flag, the adapter's selectedPosition and the activity's selectedUserId, and
 * a menu item on the activity is visible while someone is picked. Picking a row rebinds the whole
 * list, and each bind clears the invited flag of every row other than selectedPosition.
 */
package soldarix.com.soldarix_android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.activity.ChooseAdminActivity;
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class UserSelectionAdapter extends RecyclerView.Adapter<UserSelectionAdapter.UserViewHolder> {

    public class UserViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView userImage;
        TextView nameText;
        CheckBox checkBox;
        RelativeLayout rowLayout;
        public UserViewHolder(View itemView) {
            super(itemView);
            rowLayout=(RelativeLayout)itemView.findViewById(R.id.relativeLayoutUserInfo);
            checkBox=(CheckBox) itemView.findViewById(R.id.checkBoxUserSelection);
            userImage=(RoundedImageView)itemView.findViewById(R.id.imageViewUserImage);
            nameText=(TextView)itemView.findViewById(R.id.textViewUserName);

            // The holder is an inner class, so it reads the bold typeface from the adapter's
            // activity.
            nameText.setTypeface(activity.boldTypeface);
        }
    }


    ArrayList<GroupMember> members=new ArrayList<>();
    ChooseAdminActivity activity;
    /**
     * Index of the last picked row, or -1 before any pick. Deselecting a row leaves it unchanged.
     */
    int selectedPosition=-1;

    public UserSelectionAdapter(ChooseAdminActivity activity, ArrayList<GroupMember> members) {
        this.activity=activity;
        this.members=members;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(activity).inflate(R.layout.adapter_create_group_user_list,parent,false);
        UserViewHolder viewHolder=new UserViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {

        holder.nameText.setText(members.get(position).getUsername().trim());
        RequestCreator creator= Picasso.get().load(members.get(position).getProfileUrl());
        creator.placeholder(R.drawable.icn_default_member_dp);
        creator.error(R.drawable.icn_default_member_dp);
        creator.into(holder.userImage);

        // Rows other than the picked one are unchecked and uninvited here, which is how a new pick
        // clears the old one after notifyDataSetChanged.
        if (selectedPosition!=position){
            holder.checkBox.setChecked(false);
            members.get(position).setInvited(false);
        }

        holder.checkBox.setChecked(members.get(position).isInvited()?true:false);
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting changes only this row and empties the activity's selected id.
                // Selecting stores the member's user id and rebinds: tapping row 3 sets
                // selectedPosition to 3 and the rebind unchecks any other row.
                if (members.get(position).isInvited()){
                    members.get(position).setInvited(false);
                    holder.checkBox.setChecked(false);
                    activity.selectedUserId="";
                    activity.menuItemC.setVisible(false);
                }else{
                    activity.menuItemC.setVisible(true);
                    members.get(position).setInvited(true);
                    selectedPosition=position;
                    activity.selectedUserId=members.get(selectedPosition).getUserId();
                    notifyDataSetChanged();
                }
            }
        });
    }
}
