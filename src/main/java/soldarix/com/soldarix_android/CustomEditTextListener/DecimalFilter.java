package soldarix.com.soldarix_android.CustomEditTextListener;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for distance fields: digits with at most one decimal point and at most
 * maxDecimals digits after it. An edit that would break this is refused (e.g. with 2, "12.34"
 * cannot become "12.345" or "12.3.4").
 */
public class DecimalFilter implements InputFilter {

    private final int maxDecimals;

    public DecimalFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return result.matches("[0-9]*(\\.[0-9]{0," + maxDecimals + "})?") ? null : "";
    }
}
