/*
 * Displays the chosen members and groups as a row of avatars with names, and passes a tapped
 * entry, with its adapter position, to a registered listener. The list is held by reference, so
 * the caller changes it and then notifies the adapter. Group entries and member entries differ
 * only in which default picture Picasso shows while loading or on error.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class SelectedMemberHorizontalAdapter extends RecyclerView.Adapter<SelectedMemberHorizontalAdapter.ViewHolder> {

    OnItemClickListener onItemClickListener;
    Context activity;
    ArrayList<GroupMember> selectedUser = new ArrayList<>();

    public SelectedMemberHorizontalAdapter(Context activity, ArrayList<GroupMember> selectedUser) {
        this.activity = activity;
        this.selectedUser = selectedUser;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_selected_member_horizontal, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // isGroup picks the group placeholder and otherwise the member placeholder; the image URL
        // comes from getProfileUrl in both cases.
        if (selectedUser.get(position).isGroup() == true) {
            Picasso.get().load(selectedUser.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(holder.imageViewUserImage);
        } else
            Picasso.get().load(selectedUser.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(holder.imageViewUserImage);
        holder.textViewUserName.setText(selectedUser.get(position).getUsername());
    }

    @Override
    public int getItemCount() {
        return selectedUser.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageViewUserImage;
        TextView textViewUserName;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewUserImage = itemView.findViewById(R.id.imageViewUserImage);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            // The listener is attached once per holder and looks up the position at click time, so
            // a recycled holder reports the entry it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or a
                    // layout is pending, and taps in that state are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        GroupMember userMemberModel = selectedUser.get(position);
                        // onItemClickListener is called without a check, so setOnItemClickListener
                        // has to be called before any row can be tapped.
                        onItemClickListener.onItemClick(userMemberModel, position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(SelectedMemberHorizontalAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(GroupMember userMemberModel, int position);
    }
}
