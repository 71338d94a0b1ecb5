// Stand-in for VK's Android SDK (not served in this API): the SHA-1 fingerprints of a package's
// signing certificates, in hex.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VKUtil
{
	public static String[] getCertificateFingerprint(Context context, String packageName)
	{
		try
		{
			Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if( signatures == null ) return new String[0];
			String[] fingerprints = new String[signatures.length];
			for( int i = 0; i < signatures.length; i++ )
			{
				fingerprints[i] = String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())));
			}
			return fingerprints;
		}
		catch( PackageManager.NameNotFoundException | NoSuchAlgorithmException e )
		{
			return new String[0];
		}
	}
}
