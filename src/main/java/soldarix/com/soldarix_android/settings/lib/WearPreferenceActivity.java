/*
 * Builds a preference tree from an XML resource and shows one screen of it as a WearableListView.
 * inflatePreferences walks the XML with a stack of open screens, attaching each new item to the
 * innermost one. The caller then passes a screen to addPreferencesFromPreferenceScreen, which sets
 * the content view and creates the adapter that onResume shares through the adapter field. Until
 * that first call the field is null and onResume does nothing.
 */
package soldarix.com.soldarix_android.settings.lib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.settings.lib.internal.WearPreferenceItem;
import soldarix.com.soldarix_android.settings.lib.internal.WearPreferenceScreen;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Shows the entries of a preference screen as a list (title and summary); a tap calls the
 * entry's onPreferenceClick. Summaries are read again whenever the screen comes back.
 */
public class WearPreferenceActivity extends WearableActivity {

    private WearableListView.Adapter adapter;

    public void addPreferencesFromPreferenceScreen(WearPreferenceScreen screen) {
        // The adapter and the click listener both index this same list by position, so a row and
        // its click always refer to the same item.
        final List<WearPreferenceItem> items = screen.getChildren();
        // Calling this again replaces the view and builds a fresh adapter, so another screen can
        // be shown in the same activity.
        setContentView(R.layout.preference_list);
        WearableListView list = findViewById(R.id.listview);
        adapter = new WearableListView.Adapter() {
            @Override
            public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new WearableListView.ViewHolder(getLayoutInflater().inflate(R.layout.preference_item, parent, false));
            }

            @Override
            public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
                WearPreferenceItem item = items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.pref_title)).setText(item.getTitle(WearPreferenceActivity.this));
                CharSequence summary = item.getSummary(WearPreferenceActivity.this);
                TextView summaryView = holder.itemView.findViewById(R.id.pref_summary);
                summaryView.setText(summary);
                // A null summary hides the view so the title stands alone. A recycled row that had
                // hidden it is made visible again when the new item has a summary.
                summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        list.setClickListener(new WearableListView.ClickListener() {
            @Override
            public void onClick(WearableListView.ViewHolder viewHolder) {
                // The holder's current adapter position selects the item, so the click goes to the
                // item bound in that row.
                items.get(viewHolder.getAdapterPosition()).onPreferenceClick(WearPreferenceActivity.this);
            }

            @Override
            public void onTopEmptyRegionClick() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Builds the screen tree of a preferences XML file: a PreferenceScreen tag makes a
     * WearPreferenceScreen, any other tag is the class name of a WearPreferenceItem with a
     * (Context, AttributeSet) constructor.
     */
    public static WearPreferenceScreen inflatePreferences(Context context, int xmlResId) {
        // A Deque serves as the stack of open screens: peek gives the innermost one, push opens a
        // screen and pop closes it.
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        ArrayDeque<WearPreferenceScreen> screens = new ArrayDeque<>();
        WearPreferenceScreen root = null;
        try {
            // The loop starts from the parser's current event, so START_DOCUMENT is passed over
            // and every later event is seen up to END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Any other tag must be a fully qualified class name, since Class.forName
                    // resolves it exactly as written. The parser itself serves as the
                    // AttributeSet, which is why item constructors must read their attributes
                    // right away, as WearPreferenceItem's does.
                    WearPreferenceItem item = parser.getName().equals("PreferenceScreen")
                            ? new WearPreferenceScreen(context, parser)
                            : (WearPreferenceItem) Class.forName(parser.getName())
                                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, parser);
                    // An item that comes before any screen is attached to nothing. A nested screen
                    // is added to its parent first and only then pushed, so the items that follow
                    // go inside it.
                    if (!screens.isEmpty()) screens.peek().addChild(item);
                    if (item instanceof WearPreferenceScreen) {
                        // Only the first screen seen becomes the returned root.
                        if (root == null) root = (WearPreferenceScreen) item;
                        screens.push((WearPreferenceScreen) item);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("PreferenceScreen")) {
                    screens.pop();
                }
            }
        } catch (Exception e) {
            // Every failure is rethrown as an unchecked IllegalStateException that keeps the
            // cause. This covers an unknown class, a missing (Context, AttributeSet) constructor
            // and an XML error.
            throw new IllegalStateException("Bad preferences file", e);
        } finally {
            // The parser is closed whether parsing finished or threw.
            parser.close();
        }
        // The result is null when the file has no PreferenceScreen tag.
        return root;
    }
}
