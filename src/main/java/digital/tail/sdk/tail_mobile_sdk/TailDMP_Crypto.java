/*
 * Encrypts a JSON string for upload. Each call reads the account id from the database afresh,
 * hashes it into a 32-byte AES key and prefixes a fresh IV to the ciphertext. Any failure, from
 * the query to the cipher, is logged through the SDK's error logger and yields an empty string, so
 * callers must treat an empty result as failure.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Keep;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the upload bodies: AES/CBC/PKCS5Padding with a key made by SHA-256 from the account id
 * of the current row (the one the upload URL carries) and a random IV; the result is the Base64 of
 * the IV followed by the ciphertext.
 */
@Keep
class TailDMP_Crypto {
    private int classNameHash = "TailDMP_Crypto".hashCode();
    private final Context context;

    public TailDMP_Crypto(Context context) {
        this.context = context;
    }

    private String getAccountID() {
        // Only the first row with user_id 9999 is read; with no such row an empty account id is
        // returned and hashed all the same.
        Cursor cursor = TailDMPDb.getInstance(context).getdatabase().rawQuery("SELECT accountID FROM tailtargetdata WHERE user_id = 9999;", null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public String generateEncryptedMessage(String json) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(getAccountID().getBytes("UTF-8"));
            byte[] iv = new byte[16];
            // A new random IV per message keeps equal plaintexts from giving equal ciphertexts; it
            // travels as the first 16 bytes of the result.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(json.getBytes("UTF-8"));

            // Example: a 20-byte JSON pads to 32 bytes of ciphertext, the 16-byte IV makes it 48
            // bytes, and Base64 turns that into 64 characters with no line breaks.
            byte[] message = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
            return Base64.encodeToString(message, Base64.NO_WRAP);
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context);
            return "";
        }
    }
}
