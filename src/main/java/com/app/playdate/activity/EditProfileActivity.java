package com.app.playdate.activity;

import android.support.v7.app.AppCompatActivity;

public class EditProfileActivity extends AppCompatActivity {
}
