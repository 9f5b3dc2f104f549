package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Plain base for screens that set their own layout. Subclasses keep themselves in ac.
 */
public class SuperActivity extends AppCompatActivity {

    protected Activity ac;
}
