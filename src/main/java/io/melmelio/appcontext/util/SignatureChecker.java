/*
 * Verifies the installed app's signing certificate. It looks up the package's signatures, rejects
 * debuggable builds and any signer count other than one, parses the single signature as an X.509
 * certificate and compares the hash of its RSA modulus with a fixed value. checkSignature returns
 * the code of the first failing step, and isSignatureValid is true only for NO_ERROR.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public final class SignatureChecker {
	public static final byte[] noticeBytes
			= {89, 111, 117, 32, 97, 114, 101, 32, 117, 115, 105, 110, 103, 32, 97, 110, 32, 117, 110, 111, 102, 102, 105, 99, 105, 97, 108, 32, 118, 101, 114, 115, 105, 111, 110, 32, 111, 102, 32, 65, 112, 112, 67, 111, 110, 116, 101, 120, 116, 32, 58, 40};
	/** Base64 encoded public key of the signing certificate, split into chunks. */
	public static final byte[][] certificateChunks = {{80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82}};
	private static final int NO_ERROR = 0;
	private static final int ERROR_NOT_INSTALLED = 1;
	private static final int ERROR_MULTIPLE_SIGNATURES = 2;
	private static final int ERROR_WRONG_SIGNATURE = 3;
	private static final int ERROR_INVALID_CERTIFICATE = 4;
	private static final int ERROR_DEBUGGABLE = 6;

	public static boolean isSignatureValid(Context context) {
		// 0 is the value of NO_ERROR.
		return checkSignature(context) == 0;
	}

	/** Checks the app's signature. */
	private static int checkSignature(Context context) {
		byte[] certificate;
		PackageManager pm = context.getPackageManager();
		String appName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			// GET_SIGNATURES makes packageInfo.signatures filled in for the checks below.
			packageInfo = pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return ERROR_NOT_INSTALLED;
		}
		// This check runs before the signature count is looked at, so a debuggable build returns
		// ERROR_DEBUGGABLE whatever it is signed with.
		boolean isDebuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (isDebuggable) {
			return ERROR_DEBUGGABLE;
		}
		// Zero signers and several signers both return ERROR_MULTIPLE_SIGNATURES.
		if (packageInfo.signatures.length != 1) {
			new StringBuilder().append("have ").append(packageInfo.signatures.length).append(" signatures!");
			return ERROR_MULTIPLE_SIGNATURES;
		}
		Signature signature = packageInfo.signatures[0];
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
			RSAPublicKey rsaPublicKey = (RSAPublicKey) cert.getPublicKey();
			BigInteger modulus = rsaPublicKey.getModulus();
			// BigInteger.hashCode depends only on the value, so the same modulus gives the same
			// hash in every run and can be compared with a stored constant.
			int modulusHash = modulus.hashCode();
			if (modulusHash != 1855911580) {
				return ERROR_WRONG_SIGNATURE;
			}
		} catch (CertificateException e) {
			// Thrown when the factory is unavailable or the signature bytes do not form a valid
			// certificate.
			return ERROR_INVALID_CERTIFICATE;
		}
		return NO_ERROR;
	}
}
