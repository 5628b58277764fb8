/*
 * Clickable span on the "more" label of a shortened message. Clicking marks the item selected and
 * rewrites the row's text as the full message, two spaces and a "less" label that carries a
 * NestedCollapseSpan.
 */
package soldarix.com.soldarix_android.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ch.myfreelap.R;

class MoreSpan extends ClickableSpan {

    final TextTruncateListener listener;
    MoreSpan(TextTruncateListener textTruncateListener) {
        listener=textTruncateListener;
    }

    @Override
    public void onClick(View widget) {
        listener.adapter.notifications.get(listener.position).setSelected(true);
        String actionDisplayText = listener.adapter.notifications.get(listener.position).getMessage() + "  " + listener.adapter.activity.getString(R.string.less);
        SpannableString actionString = new SpannableString(actionDisplayText);
        // The label starts after the message and its two-space gap: a 10-character message with a
        // 4-character label gives a span from offset 12 to 16.
        actionString.setSpan(new NestedCollapseSpan(this), listener.adapter.notifications.get(listener.position).getMessage().length() + 2,
                listener.adapter.notifications.get(listener.position).getMessage().length() + 2 + listener.adapter.activity.getString(R.string.less).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        listener.holder.messageText.setText(actionString);
        listener.holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
