/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding under a fixed built-in key, then
 * encodes the ciphertext as URL-safe Base64 without line breaks; decrypt reverses those steps.
 * encrypt passes every failure to the caller as a checked exception. decrypt catches the listed
 * crypto and encoding exceptions and then returns its input unchanged.
 */
package com.brasario.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String plainText) throws
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException,
            InvalidKeySpecException {

        // Uses the same transformation string and key as decrypt, so the output of one feeds the
        // other.
        Cipher pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        // Initialize the cipher with the key
        pbeCipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

        // Encrypt the cleartext
        byte[] ciphertext = pbeCipher.doFinal(plainText.getBytes("UTF-8"));

        // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line breaks;
        // decrypt must decode with the same flags.
        return Base64.encodeToString(ciphertext, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Builds a new key on each call from the string's bytes in the platform default charset; AES
     * accepts only 16, 24 or 32 key bytes.
     */
    private static SecretKey getSecretKey() throws
            NoSuchAlgorithmException, InvalidKeySpecException {

        return new SecretKeySpec(
                new String("AES_KEY_16_BYTES").getBytes(), "AES");
    }

    public static String decrypt(String cipherText) {
        // Starts as the input, so any caught failure leaves the method returning the ciphertext
        // itself.
        String clearText = cipherText;
        // Decoding runs before the try, so malformed Base64 raises IllegalArgumentException to the
        // caller instead of returning the input.
        byte[] codecInput = Base64.decode(cipherText, Base64.NO_WRAP | Base64.URL_SAFE);
        try {
            Cipher pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            pbeCipher.init(Cipher.DECRYPT_MODE, getSecretKey());

            // Decrypt the ciphertext back to cleartext
            byte[] cleartext = pbeCipher.doFinal(codecInput);

            clearText = new String(cleartext, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeySpecException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return clearText;
    }
}
