/*
 * Shows a list of GroupMember entries, each with a round avatar loaded through Picasso and its
 * username. Each row is inflated from the horizontal selected-member layout. Taps go to a listener
 * given through setListener. The adapter keeps the caller's list by reference, so the click
 * handler looks members up in that same list, using the holder's current adapter position.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.model.GroupMember;

import java.util.ArrayList;

public class SelectedMembersAdapter extends RecyclerView.Adapter<SelectedMembersAdapter.SelectedMemberViewHolder>{
    Context context;
    OnItemClickListener listener;
    /**
     * The empty list here is replaced by the constructor argument, so the adapter works on the
     * caller's own list object rather than a copy.
     */
    ArrayList<GroupMember> members = new ArrayList<>();
    public SelectedMembersAdapter(Context context, ArrayList<GroupMember> members){
        this.context = context;
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(SelectedMemberViewHolder holder, int position) {
        if(members.get(position).isGroup()){
            Picasso.get().load(members.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(holder.image);
        }else{
            Picasso.get().load(members.get(position).getProfileUrl()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(holder.image);
        }
        holder.nameText.setText(members.get(position).getUsername());
    }

    @Override
    public SelectedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout.adapter_selected_member_horizontal,parent,false);
        SelectedMemberViewHolder holder = new SelectedMemberViewHolder(view);
        return holder;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(GroupMember member,int position);
    }

    public class SelectedMemberViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView image;
        TextView nameText;
        public SelectedMemberViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView)itemView.findViewById(R.id.imageViewUserImage);
            nameText = (TextView)itemView.findViewById(R.id.textViewUserName);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after items move. NO_POSITION means the holder is no longer tied
                // to an item, and the tap is dropped.
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION){
                    GroupMember member = members.get(position);
                    listener.onItemClick(member,position);
                }
            }
        });

        }
    }
}
