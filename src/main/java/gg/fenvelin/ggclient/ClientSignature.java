package gg.fenvelin.ggclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ClientSignature {
    private static final String ClientSignatureTag = "ClientSignature";

    /**
     * Returns the SHA-1 of input as lowercase hex. NoSuchAlgorithmException is rethrown unchecked,
     * so it escapes callers as a RuntimeException.
     */
    private static String sha1Hex(byte[]input) throws NoSuchAlgorithmException {
        try {
            // getInstance() method is called with algorithm SHA-1
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // digest() method is called
            // to calculate message digest of the input bytes
            // returned as array of byte
            byte[] messageDigest = md.digest(input);

            // Convert byte array into signum representation
            BigInteger number = new BigInteger(1, messageDigest);

            // Convert message digest into hex value
            String hashtext = number.toString(16);

            // Add preceding 0s to make it the 40 characters of a SHA-1 digest
            while (hashtext.length() < 40) {
                // toString(16) drops leading zero digits. For example, a digest starting with byte
                // 0x0A renders as "a…", so zeros are prepended until the length reaches 40.
                hashtext = "0" + hashtext;
            }

            // return the HashText
            return hashtext;
        }

        // For specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Method to get client signatures
    public static String[] getSignatures(Context context) {
        // Starts empty, so a package that isn't found yields an empty array rather than failing in
        // the loop.
        Signature[] sig = {};
        List<String> signatures = new ArrayList<>();

        // Get package info with signature certificates encoded
        try {
            // GET_SIGNING_CERTIFICATES and signingInfo need API 28 or later. The result holds one
            // hash per current signer, in the order returned.
            sig = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
        } catch (PackageManager.NameNotFoundException e) {
            // Handle exception if the package name is not found
            Log.e(ClientSignatureTag, e.toString());
        }

        // Iterate over signatures
        for (int i = 0; i < sig.length; i++) {
            try {
                // Get the signature in byte array format
                byte[] signatureBytes = sig[i].toByteArray();

                // Hash the byte array to get a sha1 signature string
                signatures.add(sha1Hex(signatureBytes));
            } catch (NoSuchAlgorithmException e) {
                // Handle exception if the algorithm is not available
                Log.e(ClientSignatureTag, e.toString());
            }
        }

        // Convert list to array and return
        return signatures.toArray(new String[0]);
    }
}
