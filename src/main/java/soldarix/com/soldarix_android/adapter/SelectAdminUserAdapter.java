/*
 * Shows group members as a single-choice list: tapping a row selects that member, records their
 * user id on the hosting ChooseAdminActivity and shows its menu item, and tapping the selected row
 * again clears both. The selection is kept in two places that must agree, the adapter's
 * checkedPosition and each GroupMember's invited flag. Binding resets the flag on every row except
 * checkedPosition, and a new selection calls notifyDataSetChanged so that all rows rebind under
 * that rule.
 */
package soldarix.com.soldarix_android.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.ChooseAdminActivity;
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class SelectAdminUserAdapter extends RecyclerView.Adapter<SelectAdminUserAdapter.ViewHolder> {

    ChooseAdminActivity activity;
    ArrayList<GroupMember> memberList = new ArrayList<>();
    /**
     * Index of the last row chosen, where -1 means none. Until the first tap, every bind clears
     * that row's invited flag, including flags that were set before the list was passed in.
     */
    int checkedPosition = -1;

    public SelectAdminUserAdapter(ChooseAdminActivity activity, ArrayList<GroupMember> memberList) {
        this.activity = activity;
        this.memberList = memberList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_create_group_user_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.textViewUserName.setText(memberList.get(position).getUsername().trim());
        Picasso.get().load(memberList.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(holder.imageViewUserImage);
        // Keeps a single selection: if row 0 was chosen and row 2 is tapped, checkedPosition
        // becomes 2 and the full rebind reaches row 0, which sees 0 != 2 and sets its invited flag
        // and checkbox back to false.
        if (checkedPosition != position) {
            holder.checkBoxUserSelection.setChecked(false);
            memberList.get(position).setInvited(false);
        }
        if (memberList.get(position).isInvited()) {
            holder.checkBoxUserSelection.setChecked(true);
        } else {
            holder.checkBoxUserSelection.setChecked(false);

        }
        holder.relativeLayoutUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselecting leaves checkedPosition unchanged and does not rebind, so only this
                // row's checkbox, the activity's selectedUserId and the menu item change.
                if (memberList.get(position).isInvited()) {
                    memberList.get(position).setInvited(false);
                    holder.checkBoxUserSelection.setChecked(false);
                    activity.selectedUserId = "";
                    activity.menuItemC.setVisible(false);
                } else {
                    activity.menuItemC.setVisible(true);
                    memberList.get(position).setInvited(true);
                    checkedPosition = position;
                    activity.selectedUserId = memberList.get(position).getUserId();
                    notifyDataSetChanged();
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayoutUserInfo;
        RoundedImageView imageViewUserImage;
        TextView textViewUserName;
        CheckBox checkBoxUserSelection;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayoutUserInfo = itemView.findViewById(R.id.relativeLayoutUserInfo);
            checkBoxUserSelection = itemView.findViewById(R.id.checkBoxUserSelection);
            imageViewUserImage = itemView.findViewById(R.id.imageViewUserImage);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            // The name takes the activity's boldTypeface as it is at the moment this holder is
            // created.
            textViewUserName.setTypeface(activity.boldTypeface);
        }
    }
}
