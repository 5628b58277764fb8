/*
 * Formats a short code typed into an EditText as the user types. The field holds at most seven
 * characters, shows a text keyboard for the first two and a numeric one after that, and puts a
 * dash after the first two. Each character is checked against a mask through MyCharTranform.
 * beforeTextChanged saves the text and cursor, onTextChanged masks or reverts and writes the
 * result back with setText, and afterTextChanged switches the keyboard and places the cursor.
 * Because setText re-enters this same watcher, editTextChange marks those self-made changes and
 * newIndex carries the cursor target across to afterTextChanged.
 */
package soldarix.com.soldarix_android.CustomEditTextListener;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.azimolabs.maskformatter.InvalidTextException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyText implements TextWatcher {

    /**
     * Mask positions holding this character are copied to the output, and the cursor arithmetic
     * steps over them.
     */
    private static final char SPACE = ' ';
    private String mask;
    private EditText maskedField;
    /**
     * Cursor position computed before a programmatic setText and applied in afterTextChanged while
     * editTextChange is set.
     */
    private int newIndex;
    /**
     * True while the field is being rewritten by this watcher, so the re-entrant onTextChanged
     * call only moves the cursor instead of masking again.
     */
    private boolean editTextChange;
    /**
     * Text and cursor end from before the edit, used to revert after an InvalidTextException and
     * as the base for the cursor arithmetic.
     */
    private String textBefore;
    private int selectionBefore;

    public MyText(String mask, EditText maskedField) {
        this.mask = mask;
        this.maskedField = maskedField;
        // The length filter caps the field at seven characters, which matches the seven mask
        // positions that applyMask accepts.
        int maxLength = 7;
        this.maskedField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        this.maskedField.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        textBefore = s.toString();
        selectionBefore = maskedField.getSelectionEnd();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This change came from the watcher's own setText, so it only parks the cursor at the end
        // of the trimmed text and clears the flag.
        if (editTextChange) {
            try {
                maskedField.setSelection(maskedField.getText().toString().trim().length());
                editTextChange = false;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                editTextChange = false;
            }
        } else {
            try {
                // When an insertion brings the text to three characters, a dash goes after the
                // first two in the local copy, so "AB1" becomes "AB-1". The field itself is only
                // updated further down.
                if((before<count)&&s.length()==3){
                    s= s.subSequence(0,2) + "-" + s.subSequence(2,s.length());

                }
                // At four characters the last one must be a digit. Anything else is dropped and
                // the shortened text is written back.
                if (s.toString().length() == 4) {
                    Pattern p = Pattern.compile("^[0-9]");
                    String newd = s.toString().substring(s.toString().length() - 1);
                    Matcher m = p.matcher(newd);
                    boolean b = m.matches();
                    if (b == false) {
                        s = s.toString().substring(0, s.toString().length() - 1);
                        editTextChange = true;
                        newIndex = countNewIndex(count, s.toString());
                        maskedField.setText(s.toString());
                        maskedField.setSelection(maskedField.getText().toString().trim().length());
                    }
                }

                // mask functionality
                final String appliedMaskString = applyMask(s.toString());
                // When the mask changes the text, the masked result is written. If an insertion
                // brings it to two characters a dash is appended, so "AB" becomes "AB-" with the
                // cursor after the dash.
                if (!appliedMaskString.equals(s.toString())) {
                    String finalStringFilledToMask = appliedMaskString;
                    if((before<count)&&finalStringFilledToMask.length()==2){
                        finalStringFilledToMask+= "-";
                        selectionBefore=finalStringFilledToMask.length();
                    }
                    editTextChange = true;
                    newIndex = countNewIndex(count, finalStringFilledToMask);
                    maskedField.setText(finalStringFilledToMask);
                    maskedField.setSelection(maskedField.getText().toString().trim().length());
                }else if((before<count)&&appliedMaskString.length()==4){
                    selectionBefore=appliedMaskString.length();
                    editTextChange = true;
                    newIndex = countNewIndex(count, appliedMaskString);
                    maskedField.setText(appliedMaskString);
                    maskedField.setSelection(maskedField.getText().toString().trim().length());
                }
            } catch (InvalidTextException ie) {
                ie.printStackTrace();
                editTextChange = true;
                newIndex = selectionBefore;
                if (!maskedField.getText().toString().trim().equalsIgnoreCase(textBefore)) {
                    maskedField.setText(textBefore);
                    maskedField.setSelection(maskedField.getText().toString().trim().length());
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty result puts the cursor at 0. A count below 1 means characters were removed,
     * otherwise they were added.
     */
    private int countNewIndex(int count, String finalStringFilledToMask) {
        return finalStringFilledToMask.length() == 0 ? 0
                : count < 1 ? newIndexForRemovingCharacters(finalStringFilledToMask) : newIndexForAddingCharacters(finalStringFilledToMask);
    }

    /**
     * Moves the old cursor back one, or clamps it to the new length, then steps over a preceding
     * space. For "AB 1" with the cursor at 4 this gives 3, then 2 because position 2 is a space.
     * It also overwrites selectionBefore.
     */
    private int newIndexForRemovingCharacters(String finalStringFilledToMask) {
        if (selectionBefore > finalStringFilledToMask.length()) {
            selectionBefore = finalStringFilledToMask.length();
        } else {
            selectionBefore--;
        }
        return selectionBefore < 0 ? 0 : (selectionBefore - 1) >= 0 && (finalStringFilledToMask.charAt(selectionBefore - 1) == SPACE) ? selectionBefore - 1 : selectionBefore;
    }

    /**
     * Moves the old cursor forward one, or two when it sits on a space. For "AB 1" with the cursor
     * at 2 this gives 4, and a cursor at or past the end gives the length.
     */
    private int newIndexForAddingCharacters(String finalStringFilledToMask) {
        return selectionBefore >= finalStringFilledToMask.length() ? finalStringFilledToMask.length() : finalStringFilledToMask.charAt(selectionBefore) == SPACE ? selectionBefore + 2 : selectionBefore + 1;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Two or more characters switch to a numeric keyboard, and fewer switch back to text.
        if (s.toString().length() >= 2) {
            maskedField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            maskedField.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (editTextChange) {
            maskedField.setSelection(newIndex);
        }
        // With exactly one character, the cursor is forced to sit after it.
        if(maskedField.getText().toString().trim().length()==1){
            maskedField.setSelection(1);
        }

        setInputTypeBasedOnMask();
    }

    /**
     * Strips whitespace, then walks the mask alongside the input. Mask spaces are copied out and
     * skipped, and each input character is converted by MyCharTranform against its mask character.
     * Input still left at mask position 7 throws InvalidTextException.
     */
    private String applyMask(String newValue) throws InvalidTextException {
        String newValueWithoutSpaces = newValue.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char m : newValueWithoutSpaces.toCharArray()) {

            if (i >= 7) {
                throw new InvalidTextException();
            }

            while (mask.charAt(i) == SPACE) {
                sb.append(SPACE);
                i++;
            }
            sb.append(applyMaskToChar(m, i));
            i++;
        }
        return sb.toString();
    }

    private char applyMaskToChar(char m, int i) throws InvalidTextException {
        return MyCharTranform.transformChar(m, mask.charAt(i));
    }

    private void setInputTypeBasedOnMask() {
        int currentMaskPosition = maskedField.getSelectionEnd();
        if (currentMaskPosition >= 7 || getFirstNotWhiteCharFromMask() != SPACE) {

        } else {
        }
    }

    /**
     * Scans the mask from the cursor past spaces, stopping at position 7, and returns the mask
     * character found there.
     */
    private char getFirstNotWhiteCharFromMask() {
        int index = maskedField.getSelectionEnd();
        while (index < 7 && mask.charAt(index) == SPACE) {
            index++;
        }
        return mask.charAt(index);
    }

    /**
     * Returns the field text with every whitespace character removed, so mask spaces do not appear
     * in the value.
     */
    public String getRawTextValue() {
        // remove all spaces from string
        return maskedField.getText().toString().replaceAll("\\s", "");
    }
}
