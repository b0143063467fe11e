// Stands in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses 17): the
// title set before start, over a list of the libraries the app is built with.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    private static String activityTitle;

    // Libraries in the build (pom.xml) and those stood in under stubs/
    private static final String[] LIBRARIES = {
            "AndroidX",
            "Material Components for Android",
            "ExoPlayer",
            "Kotlin standard library and kotlinx.coroutines",
            "Koin",
            "Picasso",
            "OkHttp and Okio",
            "CircleImageView",
            "Timber",
            "Realm Java",
            "BubbleLayout",
            "AndroidPdfViewer",
            "UpdatableFragmentPagerAdapter",
            "Adjust SDK",
            "Firebase Analytics",
    };

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
