/*
 * Shows the members of the group open in GroupDetailsActivity and lets an admin viewer remove
 * accepted members. Binding reads shared state from that activity: isAdmin, the stored user_id
 * preference, boldTypeface and string resources, and the removal path also uses groupName, groupId
 * and apiRequest. An admin sees their own row marked as you and admin, a remove icon on accepted
 * members and a pending label on everyone else. Other viewers see no remove icons and a you, admin
 * or blank label. Tapping a remove icon opens a yes/no dialog, and a yes with network passes the
 * removal request to activity.apiRequest; this adapter never edits its own list after that.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {

    ArrayList<GroupMember> members = new ArrayList<>();
    /**
     * Typed as GroupDetailsActivity rather than Context because binding and removal read that
     * activity's fields.
     */
    GroupDetailsActivity activity;

    //Constructor.
    public GroupMemberAdapter (GroupDetailsActivity activity, ArrayList<GroupMember> list){

        this.activity = activity;
        this.members = list;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView avatar;
        TextView name;
        TextView adminLabel;
        ImageView removeButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageViewUserImage);
            name = itemView.findViewById(R.id.textViewUserName);
            adminLabel = itemView.findViewById(R.id.textViewAdmin);
            removeButton = itemView.findViewById(R.id.imageViewDeleteSelectedUser);

            // Set once per holder because the bold face is the same for every row.
            name.setTypeface(activity.boldTypeface);
        }
    }

    @Override
    public int getItemCount() {

        return members.size();
    }

    public void addMembers(ArrayList<GroupMember> addList){

        members.addAll(addList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {

        //Set user name.
        holder.name.setText(members.get(position).getUsername().trim());

        // The branch depends on the viewer's role, not the member's. The admin branch decides per
        // member between the own-row label, a remove icon or a pending label.
        if (activity.isAdmin) {
            //Image.
            Picasso.get().load(members.get(position).getProfileUrl()).into(holder.avatar);

            // The current user is matched case-insensitively against the user_id preference,
            // defaulting to "" when it is unset.
            if (members.get(position).getUserId().equalsIgnoreCase(activity.preferences.getString("user_id", ""))) {
                holder.name.setText(members.get(position).getUsername().trim() + " (" + activity.getString(R.string.you) + ")");
                holder.adminLabel.setText(activity.getString(R.string.admin));
                holder.adminLabel.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            } else if ("yes".equalsIgnoreCase(members.get(position).getAccepted())) {
                holder.adminLabel.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.adminLabel.setText(activity.getString(R.string.pending));
                holder.adminLabel.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            }
        } else {
            // Non-admin viewers never get the remove icon. The label is always visible and always
            // given text, even "", so a recycled row never shows an old label.
            holder.removeButton.setVisibility(View.GONE);
            Picasso.get().load(members.get(position).getProfileUrl()).into(holder.avatar);
            holder.adminLabel.setVisibility(View.VISIBLE);

            if (members.get(position).getUserId().equalsIgnoreCase(activity.preferences.getString("user_id", ""))) {
                holder.adminLabel.setText(activity.getString(R.string.you));
            } else if (members.get(position).getAdmin().equalsIgnoreCase("yes")) {
                holder.adminLabel.setText(activity.getString(R.string.admin));
            } else {
                holder.adminLabel.setText("");
            }
        }

        // The listener is set on every bind, even when the icon is hidden, and uses the position
        // and member of this bind.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRemoveDialog(members.get(position).getUsername(), members.get(position).getUserId());
            }
        });
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_selected_group_user_list, parent, false);
        return new MemberViewHolder(itemView);
    }

    /**
     * The message is built as remove-text, username, from-text, quoted group name, group-text. For
     * example, user "sam" and group "Track" give "<remove> sam <from> \"Track\" <group>".
     */
    public void showRemoveDialog(String username, final String userId){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final String message = activity.getString(R.string.remove_message_remove) + " " + username + " " + activity.getString(R.string.remove_message_from) + " \"" + activity.groupName + "\" " + activity.getString(R.string.remove_message_group);
        builder.setMessage( message );
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The dialog closes before the network check, so a no-internet dialog replaces it
                // rather than appearing over it.
                dialog.cancel();

                //Process.
                if(NetworkUtils.isNetworkAvailable(activity)){

                    removeMember(userId);
                } else {
                    NetworkUtils.showNoInternetDialog(activity);
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builder.show();
    }

    //Remove member.
    public void removeMember(String userId){

        // The member is sent as a JSON array of objects, even when there is only one. userId "42"
        // becomes [{"user_id":"42"}], which travels as the user_id form field.
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            array.put(object);
        } catch (JSONException e) {
            // If the put fails the error is only logged and the array is still sent, possibly
            // empty.
            e.printStackTrace();
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("user_id", array.toString());
        map.put("group_id", activity.groupId);

        // Sends the form map with request code 249 and a true flag. Rows change only when the
        // shared list is later edited and notified.
        activity.apiRequest.sendRequest(map, 249, "https://sports.example/api-v15/groups_delete_members", true);
    }
}
