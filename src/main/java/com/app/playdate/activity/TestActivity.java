/*
 * Once, when the screen is created, logs at info level under the tag "dv" a Base64 string of the
 * SHA digest of each signature the installed package was signed with.
 */
package com.app.playdate.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.app.playdate.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        printHashKey(getApplicationContext());
    }

    public void printHashKey(Context pContext) {
        try {
            // GET_SIGNATURES fills info.signatures, and one line is logged for each entry.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is created for each signature, so each hash covers only that
                // signature's bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the logged string with a line break.
                final String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("dv", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (final NoSuchAlgorithmException e) {
            Log.e("dv", "printHashKey()", e);
        } catch (final Exception e) {
            // Any other failure, such as the package lookup, is logged the same way instead of
            // ending the screen with an exception.
            Log.e("dv", "printHashKey()", e);
        }
    }
}
