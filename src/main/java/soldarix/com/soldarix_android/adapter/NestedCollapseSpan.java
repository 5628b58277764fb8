/*
 * Collapse span that MoreSpan places on the "less" label. It reaches the item through that span's
 * listener, clears the item's selected flag and rebinds the list.
 */
package soldarix.com.soldarix_android.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

class NestedCollapseSpan extends ClickableSpan{
    final MoreSpan moreSpan;

    NestedCollapseSpan(MoreSpan moreSpan) {
        this.moreSpan=moreSpan;
    }

    @Override
    public void onClick(View widget) {
        moreSpan.listener.adapter.notifications.get(moreSpan.listener.position).setSelected(false);
        moreSpan.listener.adapter.notifyDataSetChanged();
    }
}
