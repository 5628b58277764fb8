/*
 * Shows the question from the MESSAGE extra with OK and cancel buttons and returns the choice to
 * the caller. Both buttons finish with RESULT_OK and a RESULT extra of "OK" or "CANCEL", so
 * callers must read the extra, not the result code, to tell the two apart. The mere presence of a
 * HIDECANCEL key, whatever its value, hides the cancel button.
 */
package soldarix.com.soldarix_android.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;

public class ConfirmationDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_layout);

        Intent startingIntent1 = getIntent();
        Bundle extras = startingIntent1.getExtras();
        // An empty bundle lets a launch without extras still show the layout's default question
        // and both buttons.
        if (extras == null) {
            extras = new Bundle();
        }
        String text = extras.getString("MESSAGE");
        extras.getString("TEXT");
        // true when the cancel button should be shown
        final boolean hide_cancel = !extras.containsKey("HIDECANCEL");

        TextView tv = (TextView) findViewById(R.id.tv_question);
        if (text != null) {
            tv.setText(text);
        }

        CircledImageView btnCancel = (CircledImageView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("RESULT","CANCEL");
                setResult(RESULT_OK,data);
                finish();
            }
        });
        // GONE rather than INVISIBLE, so the hidden button takes up no space in the layout.
        final int visibility = hide_cancel ? View.VISIBLE : View.GONE;
        btnCancel.setVisibility(visibility);

        CircledImageView btnOk = (CircledImageView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("RESULT","OK");
                setResult(RESULT_OK,data);
                finish();
            }
        });

    }
}
