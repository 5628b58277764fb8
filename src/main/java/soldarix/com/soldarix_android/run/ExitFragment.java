/*
 * Provides the page with a single dismiss button; tapping it calls askForSave on the host
 * activity. The host must be a RunActivity, or the cast throws ClassCastException.
 */
package soldarix.com.soldarix_android.run;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import soldarix.com.soldarix_android.R;

public class ExitFragment extends Fragment {

    private ImageButton mDismiss;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.stop_layout, container, false);

        mDismiss = (ImageButton) rootView.findViewById(R.id.dismiss_btn);

        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User tapped the dismiss button
                ((RunActivity)getActivity()).askForSave();
            }
        });

        return rootView;
    }

    /**
     * FragmentPagerAdapter calls this with the column index, which is 0 for this page, and it is
     * stored under "num" in the arguments.
     */
    static ExitFragment newInstance(int num) {
        ExitFragment f = new ExitFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
}
