/*
 * Shows a selectable list of GroupMember entries, each either a person or a group, with avatar,
 * username, email, full name and a checkbox that mirrors the entry's invited flag. A row tap only
 * reports the member and its position to the UserSelectionListener given through setListener. The
 * adapter never toggles the checkbox or the flag itself, so the box changes only after the data
 * changes and the row is rebound. The constructor list is kept as the backing list, and addUsers
 * appends to it and refreshes every row.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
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
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class CreateGroupUserAdapter extends RecyclerView.Adapter<CreateGroupUserAdapter.UserViewHolder> {

    Context context;
    /**
     * The empty list is replaced by the constructor argument, so the adapter and its caller share
     * one list.
     */
    ArrayList<GroupMember> users = new ArrayList<>();
    /**
     * Set through setListener and called on every valid row tap, so it must be set before rows can
     * be tapped.
     */
    UserSelectionListener listener;

    //Constructor.
    public CreateGroupUserAdapter(Context context, ArrayList<GroupMember> list){

        this.context = context;
        this.users = list;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        RoundedImageView avatar;
        TextView fullName, username, email;

        public UserViewHolder(View itemView) {
            super(itemView);

            RelativeLayout layout = itemView.findViewById(R.id.relativeLayoutUserInfo);
            checkBox = itemView.findViewById(R.id.checkBoxUserSelection);
            avatar = itemView.findViewById(R.id.imageViewUserImage);
            fullName = itemView.findViewById(R.id.textViewFirstLastName);
            username = itemView.findViewById(R.id.textViewUserName);
            email = itemView.findViewById(R.id.textViewEmail);

            // The listener is attached once per holder, not per bind, so it reads the position at
            // click time instead of a value captured when the row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    // NO_POSITION comes back while a row is being removed or before pending
                    // changes are laid out; taps then are ignored.
                    if(position != RecyclerView.NO_POSITION){
                        GroupMember member = users.get(position);
                        listener.onUserSelected(member, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return users.size();
    }

    public void addUsers(ArrayList<GroupMember> mUserList){

        users.addAll(mUserList);
        // notifyDataSetChanged rebinds every row, not just the appended range.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {

        // Rows are recycled, so each branch sets visibility explicitly; otherwise a view hidden
        // for one member would stay hidden for the next.
        if (users.get(position).getUsername().equalsIgnoreCase("")) {

            holder.username.setVisibility(View.GONE);

        } else {

            holder.username.setVisibility(View.VISIBLE);
            holder.username.setText(users.get(position).getUsername().trim());
        }

        // Group entries use the group placeholder and hide email and full name. Person entries use
        // the member placeholder and show those fields when present.
        if(users.get(position).isGroup()){

            // Picasso shows the placeholder while loading and the same drawable if the load fails.
            RequestCreator creator = Picasso.get().load(users.get(position).getProfileUrl());
            creator.placeholder(R.drawable.icn_default_group_dp);
            creator.error(R.drawable.icn_default_group_dp);
            creator.into(holder.avatar);
            holder.email.setVisibility(View.GONE);
            holder.fullName.setVisibility(View.GONE);

        }else {

            RequestCreator creator = Picasso.get().load(users.get(position).getProfileUrl());
            creator.placeholder(R.drawable.icn_default_member_dp);
            creator.error(R.drawable.icn_default_member_dp);
            creator.into(holder.avatar);

            // The email is hidden when it is empty or contains the listed relay-domain text.
            // Otherwise it is shown as stored, without trimming.
            if (users.get(position).getEmail().equalsIgnoreCase("") ||
                    users.get(position).getEmail().contains("privaterelay.appleid.com")) {

                holder.email.setVisibility(View.GONE);

            } else {

                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(users.get(position).getEmail());
            }

            // The name is hidden only when both parts are empty. With one part empty the other
            // keeps a space, e.g. "Ann" and "" give "Ann ".
            if (users.get(position).getFirstName().equalsIgnoreCase("") &&
                    users.get(position).getLastName().equalsIgnoreCase("")) {

                holder.fullName.setVisibility(View.GONE);

            } else {

                holder.fullName.setVisibility(View.VISIBLE);
                holder.fullName.setText(users.get(position).getFirstName().trim() + " " + users.get(position).getLastName().trim());
            }
        }

        // The box is set in both cases because a recycled checkbox keeps the state of the row it
        // last showed.
        boolean isInvited = users.get(position).isInvited();
        CheckBox box = holder.checkBox;
        if(isInvited){
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View userView = LayoutInflater.from(context).inflate(R.layout.adapter_create_group_user_list, parent, false);
        return new UserViewHolder(userView);
    }

    public void setListener(UserSelectionListener mlistener){

        listener = mlistener;
    }

    public interface UserSelectionListener {

        void onUserSelected(GroupMember member, int position);
    }
}
