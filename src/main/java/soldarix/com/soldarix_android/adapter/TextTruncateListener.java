/*
 * Pre-draw hook that cuts a notification message of five or more lines down to about four lines
 * plus a clickable "more" label. When the item is selected, it instead shows the full message with
 * a "less" label. It keeps the adapter, holder and bound position so the spans it creates can
 * reach the same item.
 */
package soldarix.com.soldarix_android.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;

import com.ch.myfreelap.R;

class TextTruncateListener implements ViewTreeObserver.OnPreDrawListener {
    final NotificationAdapter adapter;

    final NotificationAdapter.NotificationViewHolder holder;

    final int position;

    TextTruncateListener(NotificationAdapter notificationAdapter, NotificationAdapter.NotificationViewHolder holder, int position) {
        adapter=notificationAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        // Removed before any work, so it runs once per bind. The setText calls below would
        // otherwise trigger another pre-draw and run it again.
        holder.messageText.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!adapter.notifications.get(position).isSelected()) {
            int lineCount = holder.messageText.getLineCount();

            if (lineCount >= 5) {
                // Index 3 is the fourth line, and end is the character offset just past it, but
                // never less than 9.
                int lastDisplayLinePosition = 3;
                int end = Math.max(9, holder.messageText.getLayout().getLineEnd(lastDisplayLinePosition));
                CharSequence text = holder.messageText.getText();

                // Nine characters are dropped from the end to make room for "... " and the label.
                // For example, if the fourth line ends at offset 120, 111 characters are kept and
                // the "more" span starts at offset 115.
                String content = text.subSequence(0, end - 9) + "...";
                holder.messageText.setText(content);

                String actionDisplayText = holder.messageText.getText().subSequence(0, end - 9).toString() + "... " + adapter.activity.getString(R.string.more);
                SpannableString actionString = new SpannableString(actionDisplayText);
                actionString.setSpan(new MoreSpan(this), holder.messageText.getText()
                                .subSequence(0, end - 9).length() + 4,
                        holder.messageText.getText().subSequence(0, end - 9).length() + 4+ adapter.activity.getString(R.string.more).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.messageText.setText(actionString);
            } else {
                // Messages of fewer than five lines stay as bound, without a link movement method.
                return true;
            }


        } else {
            // A selected item is rebuilt with a CollapseSpan starting two characters past the end
            // of the message.
            adapter.notifications.get(position).setSelected(true);
            String actionDisplayText = adapter.notifications.get(position).getMessage() + "  " + adapter.activity.getString(R.string.less);
            SpannableString actionString = new SpannableString(actionDisplayText);
            actionString.setSpan(new CollapseSpan(this), adapter.notifications.get(position).getMessage().length() + 2,
                    adapter.notifications.get(position).getMessage().length() + 2 + adapter.activity.getString(R.string.less).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.messageText.setText(actionString);
        }
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }
}
