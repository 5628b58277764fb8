/*
 * Shows selectable users grouped into labelled sections, built from a list of Category objects
 * that each hold MenuItem2 rows. It sits on SectionedGridAdapter, which supplies the section and
 * item indices passed to bindHeader and bindItem. Headers show the category label, and items show
 * the trimmed subtitle, an avatar from the icon name and a checkbox mirroring isChecked. Tapping
 * an enabled item hands its MenuItem2 to the OnUserSelectedListener; the checkbox only reflects
 * the model again when the row is bound anew.
 */
package soldarix.com.soldarix_android.adapter;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Classes.SectionedGridAdapter;
import soldarix.com.soldarix_android.activity.ShareMemberOrGroupListActivity;
import soldarix.com.soldarix_android.model.Category;
import soldarix.com.soldarix_android.model.MenuItem2;

import java.util.ArrayList;

public class ShareMemberListAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {
    ShareMemberOrGroupListActivity activity;
    /**
     * Replaced by the constructor's list; sections and their item lists are read live at bind time
     * and click time, not copied.
     */
    ArrayList<Category> sections = new ArrayList<>();
    OnUserSelectedListener listener;

    public ShareMemberListAdapter(ShareMemberOrGroupListActivity activity, ArrayList<Category> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder headerHolder, int section) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder)headerHolder;
        headerViewHolder.headerText.setText(sections.get(section).getLabel());
    }

    @Override
    public int getSectionItemCount(int section) {
        ArrayList<MenuItem2> list = sections.get(section).getItems();
        return list.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int section, final int item, final int position) {
        UserViewHolder viewHolder = (UserViewHolder)holder;
        final ArrayList<MenuItem2> list = sections.get(section).getItems();
        viewHolder.nameText.setText(list.get(item).getSubtitle().trim());
        // isSelected picks the group placeholder, otherwise the member placeholder is used. In
        // both cases the same drawable is the error image when the icon cannot be loaded.
        if(list.get(item).isSelected()){
            Log.e("Group","Image"+list.get(item).getIconName());
            Picasso.get().load(list.get(item).getIconName()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(viewHolder.avatar);
        }else{
            Log.e("User","Image"+list.get(item).getIconName());
            Picasso.get().load(list.get(item).getIconName()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(viewHolder.avatar);
        }

        // Both branches set the box explicitly because holders are recycled; a box reused from
        // another row would otherwise keep that row's state.
        if(list.get(item).isChecked()){
            viewHolder.selectionBox.setChecked(true);
        }else{
            viewHolder.selectionBox.setChecked(false);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again from sections at click time rather than through the
                // captured list. Items whose isEnabled is false ignore the tap, so the listener
                // only ever receives enabled items.
                if(item != -1){
                   if(sections.get(section).getItems().get(item).isEnabled()) {
                       MenuItem2 menuItem= sections.get(section).getItems().get(item);
                       listener.onUserSelected(menuItem);
                   }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2 is a section header, -1 a section item
        switch (viewType) {
            case -2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shared_group_user_header, parent, false);
                activity.setCustomRegularFont(view);
                return new HeaderViewHolder(view);
            }
            case -1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_user_list, parent, false);
                activity.setCustomRegularFont(view);
                return new UserViewHolder(view);
            }
            // Any other view type is handled like a normal item row.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_user_list, parent, false);
                activity.setCustomRegularFont(view);
                return new UserViewHolder(view);
            }
        }
    }

    public void setListener(OnUserSelectedListener listener){
        this.listener  = listener;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView avatar;
        TextView nameText;
        CheckBox selectionBox;
        View itemView;
        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView)itemView.findViewById(R.id.imageViewUserImage);
            nameText = (TextView)itemView.findViewById(R.id.textViewUserName);
            selectionBox = (CheckBox)itemView.findViewById(R.id.checkBoxUserSelection);
            // This constructor runs after setCustomRegularFont in onCreateViewHolder, so the bold
            // face set here wins for the name text. The typeface is loaded from assets once per
            // holder created.
            Typeface tf = Typeface.createFromAsset(activity.getAssets(),"Roboto-Bold.ttf");
            nameText.setTypeface(tf);
            this.itemView  = itemView;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.textViewHeader);
        }
    }

    public interface OnUserSelectedListener{
        void onUserSelected(MenuItem2 user);
    }
}
