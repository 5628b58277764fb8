/*
 * Builds the lap-order tab of the live screen. It inflates the header row and hands several header
 * views and the lap list to the hosting LiveActivityNew through that activity's public fields,
 * choosing which columns show from the activity's connection flags. Because the activity then
 * drives those shared views, this fragment's view must be created before the activity touches
 * them. Tapping the speed header switches the unit shared with the activity and redraws both lap
 * adapters. Becoming visible while a swim device is connected switches several activity-owned
 * views into the last-lap layout.
 */
package soldarix.com.soldarix_android.Fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveOrderFragment extends Fragment
{
    /**
     * Host activity, cached in onCreateView; it stays null until then, which setUserVisibleHint
     * relies on.
     */
    View view;
    LiveActivityNew activity;

    TextView pos_title, id_title, lap_title, effective_training_title, hr_title;

    public LiveOrderFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast throws ClassCastException if the host is any other activity.
        activity = (LiveActivityNew) getActivity();

        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_order, null);

        activity.setCustomRegularFont(view);

        pos_title = (TextView) view.findViewById(R.id.pos_title);
        id_title = (TextView) view.findViewById(R.id.id_title);
        lap_title = (TextView) view.findViewById(R.id.lap_title);
        effective_training_title = (TextView) view.findViewById(R.id.effective_training_title);
        hr_title = (TextView) view.findViewById(R.id.hr_title);
        // These views are stored on the activity rather than here so the activity can change their
        // visibility, text and data after the fragment is built.
        activity.split_title = (TextView) view.findViewById(R.id.split_title);
        activity.distance_title = (TextView) view.findViewById(R.id.distance_title);
        activity.textViewSpeedTitle = (TextView) view.findViewById(R.id.textViewSpeedTitle);

        activity.expandableListViewLapData = (ExpandableListView) view.findViewById(R.id.expandableListViewLapData);

        if (activity.isRelayConnect || activity.isFxChipConnect)
        {
            // With relay or chip connections, an empty or "0" distance selection shows the split
            // column; any other value, e.g. "400", shows distance and speed instead, with the
            // speed unit read from isMeterPerSec. DistanceSelected must be non-null on this path.
            if (activity.DistanceSelected.equalsIgnoreCase("") || activity.DistanceSelected.equalsIgnoreCase("0"))
            {
                activity.split_title.setVisibility(View.VISIBLE);
                activity.distance_title.setVisibility(View.GONE);
                activity.textViewSpeedTitle.setVisibility(View.GONE);
            } else
            {
                activity.split_title.setVisibility(View.GONE);
                activity.distance_title.setVisibility(View.VISIBLE);
                activity.textViewSpeedTitle.setVisibility(View.VISIBLE);

                if (activity.isMeterPerSec)
                {
                    activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_meter));
                } else
                {
                    activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_km));
                }

            }
        }
        // Runs after the relay/chip branch, so if a swim device is also connected the split column
        // ends hidden whatever the distance selection was.
        if (activity.isFxSwimConnect)
        {
            activity.split_title.setVisibility(View.GONE);
            effective_training_title.setVisibility(View.GONE);
            hr_title.setVisibility(View.VISIBLE);

        }



        // The unit toggle only works while Constant.mConnected is set. It flips the activity-wide
        // isMeterPerSec flag and rewrites both this header and the activity's textViewSpeedTitleID
        // so the two tabs stay in step.
        activity.textViewSpeedTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Constant.mConnected)
                {
                    if (activity.isMeterPerSec)
                    {
                        activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_km));
                        activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_km));
                        activity.isMeterPerSec = false;
                    } else
                    {
                        activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_meter));
                        activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_meter));
                        activity.isMeterPerSec = true;
                    }


                    // Either adapter may not exist yet, hence the null checks; notifying makes the
                    // rows re-render in the newly chosen unit.
                    if (activity.liveOrderExpandableAdapter != null)
                    {
                        activity.liveOrderExpandableAdapter.notifyDataSetChanged();
                    }
                    if (activity.liveIdExpandableAdapter != null)
                    {
                        activity.liveIdExpandableAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Keep only one group expanded at a time
        activity.expandableListViewLapData.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            // Remembers the last expanded group across callbacks; -1 means none has been expanded
            // yet.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
                if (groupPosition != previousItem)
                {
                    activity.expandableListViewLapData.collapseGroup(previousItem);
                }

                previousItem = groupPosition;
            }
        });

        // Done after setCustomRegularFont at the top, so the headers end up bold while the rest of
        // the view keeps the regular font.
        pos_title.setTypeface(activity.typefaceBold);
        id_title.setTypeface(activity.typefaceBold);
        lap_title.setTypeface(activity.typefaceBold);
        activity.split_title.setTypeface(activity.typefaceBold);
        activity.distance_title.setTypeface(activity.typefaceBold);
        activity.textViewSpeedTitle.setTypeface(activity.typefaceBold);
        effective_training_title.setTypeface(activity.typefaceBold);
        hr_title.setTypeface(activity.typefaceBold);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView has cached the activity, so nothing is touched
        // until then.
        if (activity != null)
        {
            if (activity.isFxSwimConnect)
            {
                // Only the visible case is handled: with a swim device it shows total lap time,
                // the last-lap chip id and swim heart rate, and hides the chip-id row and HR
                // heading. Hiding the tab changes nothing here.
                if (isVisibleToUser)
                {

                    activity.textViewTotalLapTime.setVisibility(View.VISIBLE);
                    activity.textViewHrValueHeading.setVisibility(View.INVISIBLE);

                    activity.linearLayoutFxChipID.setVisibility(View.GONE);
                    activity.textViewSwimChipIDForLastLapTab.setVisibility(View.VISIBLE);
                    activity.textViewSwimChipIDForIdTab.setVisibility(View.GONE);
                    activity.textViewSwimHrValue.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
