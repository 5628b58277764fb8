package soldarix.com.soldarix_android.CustomEditTextListener;

import com.azimolabs.maskformatter.InvalidTextException;

/**
 * Maps one typed character through one mask character for MyText: 'A' takes a letter and gives
 * it upper-cased, '9' takes a digit, and any other mask character is a literal that the typed
 * character must equal (so "AA-9999" turns "ab-1234" into "AB-1234"). Anything else throws
 * InvalidTextException, and MyText then restores the previous text.
 */
public class MyCharTranform {

    public static char transformChar(char input, char maskChar) throws InvalidTextException {
        switch (maskChar) {
            case 'A':
                if (Character.isLetter(input)) return Character.toUpperCase(input);
                break;
            case '9':
                if (Character.isDigit(input)) return input;
                break;
            default:
                if (input == maskChar) return input;
                break;
        }
        throw new InvalidTextException();
    }
}
