/*
 * Builds the ranking page inside LiveActivityNew. It stores the empty-state text, create-run
 * button, run RecyclerView and ranking ExpandableListView in activity fields, then asks the
 * activity to load runs when the session has GPS or heart-rate data. The create-run button opens a
 * confirmation dialog that proposes a run name. Confirming either calls activity.createRun or
 * activity.addRun, depending on network, server and export state.
 */
package soldarix.com.soldarix_android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

public class LiveRankingFragment extends Fragment {

    private LiveActivityNew activity;


    public LiveRankingFragment() {
        // Required empty public constructor
    }


    /**
     * Builds and shows a non-cancelable dialog, so only Yes or No closes it. The proposed name is
     * the run string followed by a number: with 0 runs it is 1, otherwise it equals the current
     * count, so 3 existing runs give 3.
     */
    private void showCreateRunDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(getString(R.string.create_new_run));

        final TextView runNameView = new TextView(activity);
        LinearLayout container = new LinearLayout(activity);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins and padding are given in raw pixels, not dp.
        linearParams.setMargins(50, 20, 0, 20);
        runNameView.setLayoutParams(linearParams);
        runNameView.setPadding(25, 25, 25, 25);
        runNameView.setTextColor(getResources().getColor(R.color.grey_text));
        runNameView.setTextSize(18);
        runNameView.setGravity(Gravity.CENTER);

        if (activity.runs.size() == 0) runNameView.setText(getString(R.string.run) + String.valueOf(activity.runs.size() + 1));
        else runNameView.setText(getString(R.string.run) + String.valueOf(activity.runs.size()));

        container.addView(runNameView);
        alertDialogBuilder.setView(container);
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // createRun is used only when the network is up, AppConfig.serverAvailable is true
                // and the session is not exported; in any other case addRun gets the same trimmed
                // name.
                if (NetworkUtils.isNetworkAvailable(activity) && AppConfig.serverAvailable && !activity.sessionInfo.isExported())
                    activity.createRun(runNameView.getText().toString().trim());
                else
                    activity.addRun(runNameView.getText().toString().trim());
            }
        })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The window size is applied after show() and only on tablets, taken from integer
        // resources.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            alertDialog.getWindow().setLayout(getResources().getInteger(R.integer.dialog_width), getResources().getInteger(R.integer.dialog_height));
        }

        // getButton returns the buttons only once show() has created the dialog, so the colouring
        // must follow it.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivityNew) getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_ranking, null);
        activity.setCustomRegularFont(v);

        activity.emptyStateText = (TextView) v.findViewById(R.id.loop_title);
        activity.createRunButton = (ImageView) v.findViewById(R.id.imageViewCreateRun);
        activity.runListView = (RecyclerView) v.findViewById(R.id.recyclerViewRuns);
        activity.detailList = (ExpandableListView) v.findViewById(R.id.expandableListViewRankingData);
        ((TextView) v.findViewById(R.id.pos_title)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.id_initial_title)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.total_time_title)).setTypeface(activity.boldTypeface);
        activity.emptyStateText.setTypeface(activity.boldTypeface);


        // loadRuns is called only after runListView and detailList have been stored in the
        // activity, and only for GPS or heart-rate sessions.
        if (activity.hasGps || activity.hasHeartRate) activity.loadRuns();


        activity.createRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateRunDialog();
            }
        });

        // The button is made visible only for heart-rate sessions; otherwise its layout visibility
        // stands.
        if (activity.hasHeartRate) activity.createRunButton.setVisibility(View.VISIBLE);

        return v;
    }

}
