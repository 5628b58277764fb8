/*
 * Shows a list of group members and groups as rows with a picture, a name, an optional email and a
 * checkbox for their invited state. Picasso loads each picture, and a placeholder and error image
 * are chosen by whether the entry is a group. A tap on a row passes that entry and its position to
 * the listener registered through setOnItemClickListener. addValue appends to the same list the
 * caller passed in and redraws every row.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class GroupUserListAdapter extends RecyclerView.Adapter<GroupUserListAdapter.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's own list object, so addValue and the
     * caller both change one shared list.
     */
    ArrayList<GroupMember> listUser = new ArrayList<>();
    Context activity;
    /**
     * Set through setOnItemClickListener. It must be set before any row is tapped, because onClick
     * calls it directly.
     */
    OnItemClickListener onItemClickListener;

    public GroupUserListAdapter(Context activity, ArrayList<GroupMember> listUser) {
        this.activity = activity;
        this.listUser = listUser;
    }

    /**
     * Method use to add value in adapter.
     */
    public void addValue(ArrayList<GroupMember> userList) {
        // Adds to the end rather than replacing. notifyDataSetChanged then rebinds every visible
        // row.
        listUser.addAll(userList);
        notifyDataSetChanged();
    }

    @Override
    public GroupUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_create_group_user_list, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final GroupUserListAdapter.ViewHolder holder, final int position) {

        // A group shows only its trimmed username and hides the email. A member shows the email
        // and the trimmed first and last names joined by one space, for example "Ann" and " Lee "
        // become "Ann Lee".
        if (listUser.get(position).isGroup()) {
            Picasso.get().load(listUser.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(holder.imageViewUserImage);
            // Visibility is set in both branches because a recycled holder may still show the
            // previous row's setting.
            holder.textViewEmail.setVisibility(View.GONE);
            holder.textViewUserName.setText(listUser.get(position).getUsername().trim());
        } else {
            Picasso.get().load(listUser.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(holder.imageViewUserImage);
            holder.textViewEmail.setVisibility(View.VISIBLE);
            holder.textViewEmail.setText(listUser.get(position).getEmail());
            holder.textViewUserName.setText(listUser.get(position).getFirstName().trim() + " " + listUser.get(position).getLastName().trim());
        }
        // The checkbox only mirrors isInvited. Both states are set explicitly because recycled
        // holders keep their old checked state, and nothing here writes a user's toggle back to
        // the model.
        if (listUser.get(position).isInvited()) {
            holder.checkBoxUserSelection.setChecked(true);
        } else {
            holder.checkBoxUserSelection.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return listUser.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayoutUserInfo;
        CheckBox checkBoxUserSelection;
        RoundedImageView imageViewUserImage;
        TextView textViewUserName, textViewEmail;

        public ViewHolder(View itemView) {
            super(itemView);

            relativeLayoutUserInfo = itemView.findViewById(R.id.relativeLayoutUserInfo);
            checkBoxUserSelection = itemView.findViewById(R.id.checkBoxUserSelection);
            imageViewUserImage = itemView.findViewById(R.id.imageViewUserImage);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            textViewEmail = itemView.findViewById(R.id.textViewEmail);

            // The bold typeface is loaded from assets once per holder that is created, not once
            // per bind.
            Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
            textViewUserName.setTypeface(typefaceBold);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // the layout is pending. The guard skips those taps.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        final GroupMember userMemberModel = listUser.get(position);
                        onItemClickListener.onItemClick(userMemberModel, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GroupMember userMemberModel, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
