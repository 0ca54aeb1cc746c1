// The project's stand-in server for the tests and the example app; it is NOT part of the SDK.
// Decrypts the tail SDK's uploads with the SDK's own scheme (TailDMP_Crypto.generateEncryptedMessage):
// Base64( IV[16] || AES/CBC/PKCS5Padding ciphertext ), key = SHA-256 of the accountID's UTF-8 bytes.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class TailCrypto
{
    /** Returns the plain JSON of an upload body; a body that is not encrypted (the log upload) is returned as it is. */
    static String decrypt(String body, String accountID) throws Exception
    {
        if (body.startsWith("{") || body.startsWith("[") || accountID == null)
        {
            return body;
        }
        byte[] all = Base64.getDecoder().decode(body.trim());
        byte[] key = MessageDigest.getInstance("SHA-256").digest(accountID.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
