/*
 * Computes HMAC digests through javax.crypto Mac; hmacSha256 wraps hmac with the HmacSHA256
 * algorithm.
 */
package soldarix.com.soldarix_android.Classes;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    public static byte[] hmacSha256(String value, String key) {
        try
        {
            // Both strings are turned into bytes with the platform default charset.
            return hmac("HmacSHA256", key.getBytes(), value.getBytes());
        }
        catch (Exception e)
        {
            // Any failure is printed and the method returns null, so callers must check for null.
            e.printStackTrace();
        }
        return null;
    }
    public static byte[] hmac(String algorithm, byte[] key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException
    {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }
}
