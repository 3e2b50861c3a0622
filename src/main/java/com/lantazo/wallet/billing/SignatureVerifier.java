package com.lantazo.wallet.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.lantazo.ring.ShareHelper;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks RSA signatures over purchase data using keys supplied as Base64 text.
 */
public class SignatureVerifier {
    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which is not caught here and
            // reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // RSA is a standard JCA algorithm, so its absence is treated as a fatal unchecked
            // error.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            ShareHelper.errorLog("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key to verify with
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        // Any decoding or crypto failure gives false instead of an exception.
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            ShareHelper.errorLog("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which must give the same bytes that were
            // signed.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                ShareHelper.errorLog("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            ShareHelper.errorLog("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            ShareHelper.errorLog("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            ShareHelper.errorLog("IABUtil/Security", "Signature exception.");
        }
        return false;
    }
    
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty inputs are rejected before any parsing. A non-empty but invalid key still
        // throws from generatePublicKey.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = SignatureVerifier.generatePublicKey(base64PublicKey);
        return SignatureVerifier.verify(key, signedData, signature);
    }

}
