package com.telneza.dlvmanager.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts short strings (the saved account and password) with AES/GCM. The key lives in a key
 * store file of the app's own in its files dir (the platform's default type: BKS on a device,
 * PKCS12 on a JVM), created on first use. Output is Base64 of IV + cipher text. "" and null
 * encrypt to "", and anything that cannot be decrypted (nothing saved yet, a lost key) gives "".
 */
public class KeyStoreHelper {
    private static final String TAG = "KeyStoreHelper";
    private static final String STORE_FILE = "dlvmanager.keystore";
    private static final String ALIAS = "LocalSet";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static SecretKey key;

    private final Context context;

    public KeyStoreHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String encrypt(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d(TAG, "encrypt: " + e.getMessage());
            return "";
        }
    }

    public String decrypt(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.d(TAG, "decrypt: " + e.getMessage());
            return "";
        }
    }

    /**
     * Loads the key from the store file, or makes one and saves it there. Synchronized so that
     * LocalSets built on several threads at once end up with the same key.
     */
    private SecretKey getKey() throws Exception {
        synchronized (KeyStoreHelper.class) {
            if (key == null) {
                key = loadOrCreateKey();
            }
            return key;
        }
    }

    private SecretKey loadOrCreateKey() throws Exception {
        char[] password = context.getPackageName().toCharArray();
        File file = new File(context.getFilesDir(), STORE_FILE);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                store.load(in, password);
            }
            if (store.containsAlias(ALIAS)) {
                return (SecretKey) store.getKey(ALIAS, password);
            }
        } else {
            store.load(null, password);
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey newKey = generator.generateKey();
        store.setEntry(ALIAS, new KeyStore.SecretKeyEntry(newKey), new KeyStore.PasswordProtection(password));
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        return newKey;
    }
}
