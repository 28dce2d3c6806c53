/*
 * Shows the activity_main screen: onCreate only calls the superclass and inflates that layout, and
 * the class exposes a public Realm field.
 */
package com.app.playdate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.realm.Realm;

public class MainActivity extends AppCompatActivity {

    public Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
