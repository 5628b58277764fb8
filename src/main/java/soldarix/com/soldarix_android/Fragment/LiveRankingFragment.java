/*
 * Builds the ranking tab of the live screen. It inflates the layout and publishes the run list,
 * ranking list, loop header and create-run button to the hosting LiveActivityNew through that
 * activity's fields. For relay or chip connections it asks the activity to load runs from the
 * server when online, or from local storage otherwise. The create-run button, shown for chip
 * connections, opens a confirmation dialog. Choosing Yes hands the proposed run name back to the
 * activity to be saved remotely or locally.
 */
package soldarix.com.soldarix_android.Fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveRankingFragment extends Fragment
{
    View view;
    LiveActivityNew activity;

    TextView pos_title, id_initial_title, total_time_title;

    public LiveRankingFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cached host; the cast fails for any activity other than LiveActivityNew.
        activity = (LiveActivityNew) getActivity();

        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_ranking, null);
        activity.setCustomRegularFont(view);

        pos_title = (TextView) view.findViewById(R.id.pos_title);
        id_initial_title = (TextView) view.findViewById(R.id.id_initial_title);
        total_time_title = (TextView) view.findViewById(R.id.total_time_title);
        // Kept on the activity so the activity can fill and update these views itself.
        activity.loop_title = (TextView) view.findViewById(R.id.loop_title);
        activity.imageViewCreateRun = (ImageView) view.findViewById(R.id.imageViewCreateRun);
        activity.recyclerViewRuns = (RecyclerView) view.findViewById(R.id.recyclerViewRuns);

        activity.expandableListViewRankingData = (ExpandableListView) view.findViewById(R.id.expandableListViewRankingData);


        pos_title.setTypeface(activity.typefaceBold);
        id_initial_title.setTypeface(activity.typefaceBold);
        total_time_title.setTypeface(activity.typefaceBold);
        activity.loop_title.setTypeface(activity.typefaceBold);


        // Runs on every view creation and reads the activity's connection flags, so those must
        // already be set when this fragment builds its view.
        if (activity.isRelayConnect || activity.isFxChipConnect)
        {
            if (UTILS.isNetworkAvailable(activity))
            {
                activity.callGetRunAPI();
            } else
            {
                activity.getRunListFromLocal();
            }
        }

        activity.imageViewCreateRun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCreateNewRunDialog();
            }
        });

        // Otherwise the button keeps whatever visibility the layout gives it.
        if (activity.isFxChipConnect)
        {
            activity.imageViewCreateRun.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Proposes a run name and, on Yes, asks the activity to create the run. The name sits in a
     * plain TextView, so the user can only accept or reject it, not edit it.
     */
    public void openCreateNewRunDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(getString(R.string.create_new_run));

        final TextView textViewRunName = new TextView(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins and padding are in pixels; the text size of 18 is in sp.
        lp.setMargins(50, 20, 0, 20);
        textViewRunName.setLayoutParams(lp);
        textViewRunName.setPadding(25, 25, 25, 25);
        textViewRunName.setTextColor(getResources().getColor(R.color.grey_text));
        textViewRunName.setTextSize(18);
        textViewRunName.setGravity(Gravity.CENTER);
        // Name suffix: an empty run list gives 1, otherwise the current size, e.g. three runs give
        // 3; it is appended to the run string.
        if (activity.listRun.size() == 0)
            textViewRunName.setText(getString(R.string.run) + String.valueOf(activity.listRun.size() + 1));
        else
            textViewRunName.setText(getString(R.string.run) + String.valueOf(activity.listRun.size()));
        linearLayout.addView(textViewRunName);

        alertDialogBuilder.setView(linearLayout);
        // Back and outside taps are ignored, so the dialog closes only through Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                // Goes to the server only when online and the current workout session is not
                // itself local; a local session, or no network, keeps the run in local storage.
                if (UTILS.isNetworkAvailable(activity))
                {
                    if (!activity.workoutDetailsModel.isSessionLocal())
                    {
                        activity.callCreateRunAPI(textViewRunName.getText().toString().trim());
                    } else
                    {
                        activity.createRunIntoLocal(textViewRunName.getText().toString().trim());
                    }
                } else
                {
                    activity.createRunIntoLocal(textViewRunName.getText().toString().trim());
                }

            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // Sizing and button colouring come after show(), since getButton returns null until the
        // dialog has been shown.
        if (getResources().getBoolean(R.bool.is_tablet))
            alert.getWindow().setLayout(getResources().getInteger(R.integer.dialog_width), getResources().getInteger(R.integer.dialog_height));

        alert.getButton(alert.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alert.getButton(alert.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));

    }


}
