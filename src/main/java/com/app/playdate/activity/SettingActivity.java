package com.app.playdate.activity;

import android.support.v7.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
}
