/*
 * Verifies signed purchase data. generatePublicKey turns the base64 key into an RSA PublicKey, and
 * verify then uses that key to check a base64 signature over the data's bytes. Bad key material or
 * an unavailable algorithm surfaces as GeneralSecurityException.
 */
package io.melmelio.appcontext.billing;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase the way Play signs it: the purchase JSON signed with SHA1withRSA by the app's
 * key, both key and signature in base64.
 */
public final class SignatureVerifier {

    /** A base64 X.509 RSA public key. */
    public static PublicKey generatePublicKey(String encodedPublicKey) throws GeneralSecurityException {
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    /** True when the base64 signature is the key's signature of signedData. */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(publicKey);
        verifier.update(signedData.getBytes());
        // Malformed base64 in the signature makes Base64.decode throw IllegalArgumentException
        // rather than return false.
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
