/*
 * Encrypts and decrypts strings with an AES key that is stored in preferences, wrapped by an RSA
 * key pair kept in the Android keystore. On first use the constructor creates that pair, a random
 * 32-byte AES key and a random stored vector. Each later operation unwraps the AES key with the
 * private key before use. GCM output is Base64 of a random 12-byte IV followed by ciphertext and
 * tag, and decryption also accepts data made with the stored vector. Encrypt and decrypt failures
 * are caught and returned as an empty string.
 */
package app.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.parking.json.Logger;

import com.velranor.velranor.application.AppPreferences;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataProtector {

    private static final String TAG = "AppDataProtection";

    private static final String KEY_ALIAS = "chargesmithno1";
    private static final String KEY_PREF_DATA_VECTOR = "key_prefs_dv";
    private static final String KEY_PREF_DATA_KEY = "key_prefs_dk";

    private static final String KEYSTORE_INSTANCE = "AndroidKeyStore";

    /**
     * These are private, so outside callers pass the raw values 100 and 101 as the algorithm
     * argument.
     */
    private static final int ENCRYPT_MODE_AES_CBC = 100;
    private static final int ENCRYPT_MODE_AES_GCM = 101;

    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 128;

    private KeyStore keyStore;
    private Context context;

    /**
     * Keystore setup errors are printed and swallowed, so the object can exist with a null
     * keyStore; every later encrypt or decrypt then fails into an empty result.
     */
    public DataProtector(Context context) {
        try {
            //get the instance of keystore
            this.context = context;
            this.keyStore = KeyStore.getInstance(KEYSTORE_INSTANCE);
            this.keyStore.load(null);

            //check if the public private key pair is already created
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                // A missing alias causes the vector, the pair and the wrapped AES key to be
                // created again, so values encrypted under an earlier key no longer decrypt.
                savePref(KEY_PREF_DATA_VECTOR, "");
                createKeyPair();
                generateKeys();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String decrypt(String data, int algorithm) {
        return decryptAes(data, algorithm);
    }

    public String encrypt(String data, int algorithm) {
        return encryptAes(data, algorithm);
    }

    /**
     * The input is Base64-decoded first. GCM uses the unwrapped stored key, the CBC branch uses a
     * key and IV written in the code, and any other algorithm value returns an empty string. Bytes
     * become text with the platform default charset.
     */
    private String decryptAes(String data, int algorithm) {
        String result = "";
        try {
            Cipher cipher = null;
            byte[] realData = data.getBytes();
            byte[] decodeData = Base64.decode(realData, Base64.DEFAULT);
            if (algorithm == ENCRYPT_MODE_AES_GCM) {
                Key key = buildAesKey();
                result = new String(decryptGcm(key, decodeData));
            } else if (algorithm == ENCRYPT_MODE_AES_CBC) {
                String key = "YOUR_AES_KEY_16B";
                String iv = "1234567812345678";
                cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                Key aesKey = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5PADDING");
                IvParameterSpec spec = new IvParameterSpec(iv.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, aesKey, spec);
            }
            if (cipher != null) {
                byte[] decode = cipher.doFinal(decodeData);
                result = new String(decode);
            }
        } catch (Exception ex) {
            Logger.verbose(TAG, ex.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Only GCM is handled; any other value leaves cipher null and returns an empty string.
     * Example: 5 input bytes give 21 cipher bytes with the 16-byte tag, and the 12-byte IV makes
     * 33, which Base64 encodes as 44 characters.
     */
    private String encryptAes(String data, int algorithm) {
        String result = "";
        try {
            Cipher cipher = null;
            byte[] iv = null;
            if (algorithm == ENCRYPT_MODE_AES_GCM) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                Key key = buildAesKey();
                iv = new byte[GCM_IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH, iv));
            }
            if (cipher != null) {
                byte[] encrypted = cipher.doFinal(data.getBytes());
                byte[] encodeData = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, encodeData, 0, iv.length);
                System.arraycopy(encrypted, 0, encodeData, iv.length, encrypted.length);
                result = Base64.encodeToString(encodeData, Base64.DEFAULT);
            }
        } catch (Exception ex) {
            Logger.verbose(TAG, ex.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Input longer than 12 bytes is first read as IV plus ciphertext. Only a tag mismatch, or
     * shorter input, falls through to the stored vector over the whole input; other errors
     * propagate to decryptAes.
     */
    private byte[] decryptGcm(Key key, byte[] data) throws GeneralSecurityException {
        if (data.length > GCM_IV_LENGTH) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH, data, 0, GCM_IV_LENGTH));
                return cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
            } catch (AEADBadTagException ex) {
                // values written with the stored vector are read below
            }
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(getIv()));
        return cipher.doFinal(data);
    }

    /**
     * Returns null on any failure, and buildAesKey then turns that into a null key.
     */
    private byte[] decryptRsa(String data) {
        try {
            PrivateKey sk = (PrivateKey) keyStore.getKey(KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            byte[] srcData = Base64.decode(data, Base64.DEFAULT);
            return cipher.doFinal(srcData);
        } catch (Exception ex) {
            Logger.verbose(TAG, ex.getMessage());
        }
        return null;
    }

    private String encryptRsa(byte[] srcData) {
        try {
            PublicKey pub = keyStore.getCertificate(KEY_ALIAS).getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] encodeData = cipher.doFinal(srcData);
            return Base64.encodeToString(encodeData, Base64.DEFAULT);
        } catch (Exception ex) {
            Logger.verbose(TAG, ex.getMessage());
        }
        return "";
    }

    /**
     * The 32 random bytes form an AES-256 key. Only its RSA-wrapped Base64 form is saved, while
     * the vector is stored as plain Base64.
     */
    private void generateKeys() {
        byte[] key = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        byte[] iv = random.generateSeed(32);

        String ivString = Base64.encodeToString(iv, Base64.DEFAULT);
        this.savePref(KEY_PREF_DATA_VECTOR, ivString);

        String aesKey = encryptRsa(key);
        this.savePref(KEY_PREF_DATA_KEY, aesKey);
    }

    private void createKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_INSTANCE);
        // The PKCS1 padding allowed here must match the RSA/ECB/PKCS1Padding transformation in
        // encryptRsa and decryptRsa, since keystore keys work only with the paddings they were
        // created for.
        kpg.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
        kpg.generateKeyPair();
    }

    /**
     * Unwraps the stored key on every call, so each encrypt or decrypt costs one RSA private-key
     * operation.
     */
    private SecretKeySpec buildAesKey() {
        try {
            String key = getPref(KEY_PREF_DATA_KEY);
            byte[] aesKey = decryptRsa(key);
            return new SecretKeySpec(aesKey,"AES/GCM/NoPadding");
        } catch (Exception ex) {
            Logger.verbose(TAG, ex.getMessage());
            return null;
        }
    }

    /*
     * Helper and encapsulate methods
     * */

    private String getPref(String key) {
        return AppPreferences.getString(context, key);
    }

    /**
     * The stored vector is 32 bytes, unlike the 12-byte IV prefixed to values from encryptAes.
     */
    private byte[] getIv() {
        String ivString = getPref(KEY_PREF_DATA_VECTOR);
        return Base64.decode(ivString, Base64.DEFAULT);
    }

    private void savePref(String key, String value) {
        AppPreferences.putString(context, key, value);
    }
}
