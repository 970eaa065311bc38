package com.prilanor.fancykey.iap.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed (SHA1withRSA) with the private key whose Base64 X.509
 * public half the app holds.
 */
class Security {
  private static final String TAG = "IABUtil/Security";

  /**
   * False when any argument is empty, or when the key or signature does not decode (as with a
   * placeholder key), or when the signature does not match.
   */
  static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
    if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
      Log.e(TAG, "Purchase verification failed: missing data.");
      return false;
    }
    try {
      byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      sig.update(signedData.getBytes("UTF-8"));
      if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
        Log.e(TAG, "Signature verification failed.");
        return false;
      }
      return true;
    } catch (Exception e) {
      Log.e(TAG, "Purchase verification failed: " + e);
      return false;
    }
  }
}
