package soldarix.com.soldarix_android.Classes;

import java.security.GeneralSecurityException;

/**
 * Stand-in: the app's own decoder of its hidden keys is not part of this tree. It decodes
 * nothing and hands the text back as it is; the S3 stand-in does not check keys.
 */
public class AESCrypt {

    public static String decrypt(String password, String encrypted) throws GeneralSecurityException {
        return encrypted;
    }
}
