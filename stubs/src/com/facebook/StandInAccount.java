// Stand-in for the Facebook account store: the one account the login signs in, read from the properties file named by
// system property "facebook.account" (default stubs/src/com/facebook/account.properties); tests may set the fields.
package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StandInAccount {
    public static String id, email, firstName, lastName, gender;

    static {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("facebook.account", "stubs/src/com/facebook/account.properties"))) {
            p.load(in);
        } catch (IOException e) {
            // no settings file: no account to sign in
        }
        id = p.getProperty("id");
        email = p.getProperty("email");
        firstName = p.getProperty("first_name");
        lastName = p.getProperty("last_name");
        gender = p.getProperty("gender");
    }
}
