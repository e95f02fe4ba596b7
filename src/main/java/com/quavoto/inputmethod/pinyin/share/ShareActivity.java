/*
 * Opens the system share chooser, marks the emoji set as shared at once, then closes.
 */
package com.quavoto.inputmethod.pinyin.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavoto.inputmethod.pinyin.R;

/**
 * Offers the share through Android's send chooser; sharing sets the share_type key in emoji_sp,
 * which unlocks the emoji of that type.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
        // The flag is written as soon as the chooser is launched, whatever the user then does in
        // it. The key is the caller's share_type extra, for example emoji_hua_shared.
        getSharedPreferences("emoji_sp", MODE_PRIVATE).edit()
                .putBoolean(getIntent().getStringExtra("share_type"), true).commit();
        // The activity has nothing of its own to show, so it closes at once.
        finish();
    }
}
