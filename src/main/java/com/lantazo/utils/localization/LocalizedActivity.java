/*
 * Base activity that passes each new base context through LocaleHelper.onAttach, so subclasses
 * resolve resources in the saved language before their onCreate runs.
 */
package com.lantazo.utils.localization;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LocalizedActivity extends AppCompatActivity {
    private static final String TAG = "LocalizationSupportBaseActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
