/*
 * Builds a sectioned list where each Category gives a header showing its label, followed by one
 * row per MenuItem2 in its items, using the SectionedGridAdapter callbacks for counts and binding.
 * Rows show the subtitle, an avatar loaded from the icon name and a checkbox that mirrors
 * isChecked. Taps on rows whose item is enabled are handed to the listener set with
 * setOnItemClickListener. The hosting ShareMemberOrGroupListActivity supplies the regular font
 * applied to every inflated view and the assets for the bold name font.
 */
package soldarix.com.soldarix_android.adapter;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Classes.SectionedGridAdapter;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.ShareMemberOrGroupListActivity;
import soldarix.com.soldarix_android.model.Category;
import soldarix.com.soldarix_android.model.MenuItem2;

import java.util.ArrayList;

/**
 * Sectioned list: each Category is one header row followed by the entries in its
 * SharedGroupUserList. Item clicks are forwarded only for entries marked isMyGroups.
 */
public class SharedGroupUserAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    OnItemClickListener onItemClickListener;
    ShareMemberOrGroupListActivity activity;

    /**
     * Held by reference, and section counts and items are read from it on each call, so edits to
     * it are seen on the next count or bind.
     */
    ArrayList<Category> sharedGroupHeaderList = new ArrayList<>();

    public SharedGroupUserAdapter(ShareMemberOrGroupListActivity activity, ArrayList<Category> sharedGroupHeaderList) {
        this.activity = activity;
        this.sharedGroupHeaderList = sharedGroupHeaderList;
    }

    @Override
    public int getSectionCount() {
        return sharedGroupHeaderList.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // A Category whose items list is empty returns a count of zero for its section.
        return sharedGroupHeaderList.get(section).getItems().size();
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {
        // The cast holds only for holders made by the -2 branch of onCreateViewHolder; any other
        // holder passed here throws ClassCastException.
        SharedGroupUserAdapter.SectionViewHolder sectionViewHolder = (SharedGroupUserAdapter.SectionViewHolder) holder;
        sectionViewHolder.textViewHeader.setText(sharedGroupHeaderList.get(section).getLabel());
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int section, final int relativePosition, int absolutePosition) {
        SharedGroupUserAdapter.ItemViewHolder itemViewHolder = (SharedGroupUserAdapter.ItemViewHolder) holder;

        final ArrayList<MenuItem2> childModelArrayList = sharedGroupHeaderList.get(section).getItems();
        itemViewHolder.textViewUserName.setText(childModelArrayList.get(relativePosition).getSubtitle().trim());
        // isSelected chooses the group placeholder and otherwise the member placeholder;
        // getIconName is loaded as the image location either way.
        if (childModelArrayList.get(relativePosition).isSelected()) {
            Picasso.get().load(childModelArrayList.get(relativePosition).getIconName()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(itemViewHolder.imageViewUserImage);
        } else {
            Picasso.get().load(childModelArrayList.get(relativePosition).getIconName()).placeholder(R.drawable.icn_default_member_dp).error(R.drawable.icn_default_member_dp).into(itemViewHolder.imageViewUserImage);
        }
        // Both branches set the checkbox explicitly because holders are recycled and would
        // otherwise keep the state of the row they showed before.
        if (childModelArrayList.get(relativePosition).isChecked()) {
            itemViewHolder.checkBoxUserSelection.setChecked(true);
        } else {
            itemViewHolder.checkBoxUserSelection.setChecked(false);
        }
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // section and relativePosition are fixed when the row is bound, but the item is
                // read from the list again at tap time, so the tap is forwarded only if that
                // entry's isEnabled is true at that moment.
                if (relativePosition != RecyclerView.NO_POSITION && sharedGroupHeaderList.get(section).getItems().get(relativePosition).isEnabled()) {
                    MenuItem2 sharedGroupUserModel = sharedGroupHeaderList.get(section).getItems().get(relativePosition);
                    // The listener is called without a null check, so it must be registered before
                    // a row can be tapped.
                    onItemClickListener.onItemClick(sharedGroupUserModel);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // -2 is the section header view type, -1 a regular item
        switch (viewType) {
            case -2:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shared_group_user_header, parent, false);
                activity.setCustomRegularFont(viewHeader);
                holder = new SharedGroupUserAdapter.SectionViewHolder(viewHeader);
                break;
            case -1:
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_user_list, parent, false);
                activity.setCustomRegularFont(viewItem);
                holder = new SharedGroupUserAdapter.ItemViewHolder(viewItem);
                break;
            // Any view type other than -2 and -1 gets the same item layout and an ItemViewHolder,
            // so bindItem's cast still succeeds for it.
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_user_list, parent, false);
                activity.setCustomRegularFont(v);
                holder = new SharedGroupUserAdapter.ItemViewHolder(v);
                break;
        }
        return holder;
    }

    public void setOnItemClickListener(SharedGroupUserAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem2 sharedGroupUserModel);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageViewUserImage;
        TextView textViewUserName;
        CheckBox checkBoxUserSelection;
        View item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageViewUserImage = itemView.findViewById(R.id.imageViewUserImage);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            checkBoxUserSelection = itemView.findViewById(R.id.checkBoxUserSelection);
            // Each new item holder loads Roboto-Bold.ttf from the activity's assets. The holder is
            // created after setCustomRegularFont has run on the view, so the bold face set on the
            // name is the last one applied.
            Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
            textViewUserName.setTypeface(typefaceBold);
            item = itemView;
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView textViewHeader;

        public SectionViewHolder(View itemView) {
            super(itemView);
            textViewHeader = itemView.findViewById(R.id.textViewHeader);
        }
    }
}
