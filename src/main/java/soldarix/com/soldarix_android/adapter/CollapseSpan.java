/*
 * Clickable span that collapses an expanded notification message. Clicking clears the item's
 * selected flag and rebinds the list, so the truncation listener shortens the message again.
 */
package soldarix.com.soldarix_android.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

class CollapseSpan extends ClickableSpan {

    final TextTruncateListener listener;
    CollapseSpan(TextTruncateListener textTruncateListener) {
        this.listener=textTruncateListener;
    }

    @Override
    public void onClick(View widget) {
        listener.adapter.notifications.get(listener.position).setSelected(false);
        listener.adapter.notifyDataSetChanged();
    }
}
