/*
 * Keeps three emoji categories in the local emoji store up to date, from a remote service and from
 * bundled assets. getNewData is the entry point. On first run it seeds the store through
 * loadEmojiFromLocal, which sets has_init_emoij when it finishes. Later calls start the hua, chuan
 * and zi fetches. The static task flags act as a shared busy guard: each is set before its fetch
 * starts and cleared by that fetch's callbacks. Each fetch writes rows through EmojiOperater and
 * raises a per-category change flag in the emoji_sp preferences.
 */
package com.quavoto.inputmethod.pinyin.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.format.DateUtils;
import android.util.Base64;

import com.quavoto.inputmethod.pinyin.db.operater.EmojiOperater;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiTask {
    /**
     * Busy flags, one per fetch. getNewData sets a flag to true just before starting that fetch,
     * and the matching callback resets it, sometimes from a background thread started inside the
     * callback.
     */
    public static boolean emojiHuaTask = false, emojiChuanTask = false, emojiZiTask = false;

    /**
     * Fetches hua emoji newer than the stored emoji_hua_since value (default "0") and stores them
     * under emoji_type_hua. The request runs asynchronously, and parsing and database writes
     * happen on a separate thread started from the completion callback.
     */
    public static void getEmojiHuaTask(final Context context) {
        String url = MessageFormat.format("{0}hua.do?since={1}", "http://www.emoji-service.example/v1/emoji/",
                context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_hua_since", "0"));
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                new Thread() {
                    @Override
                    public void run() {
                        if (result != null) {
                            try {
                                final JSONObject responseObject = new JSONObject(result);
                                String code = responseObject.optString("code");
                                // Only a response whose code field reads "200" is applied.
                                // optString also turns a numeric 200 into "200". Any other code
                                // leaves both the since value and the store untouched.
                                if ("200".equalsIgnoreCase(code)) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    SharedPreferences.Editor editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    // The new since is stored even when the emoji array is empty.
                                    // A missing field keeps the stored since.
                                    editor.putString("emoji_hua_since", data.optString("since",
                                            context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_hua_since", "0")));
                                    editor.commit();

                                    JSONArray emojiJsonArray = data.optJSONArray("emoji");
                                    // Rows are saved and emoji_hua_change is raised only for a
                                    // non-empty array. An absent or empty emoji array changes
                                    // nothing beyond the since value.
                                    if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                        EmojiOperater.shareInstance(context).saveEmoji(emojiJsonArray, "emoji_type_hua");
                                        editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("emoji_hua_change", true);
                                        editor.commit();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This sits outside the null check, so the guard is released after a null
                        // result, a non-200 code, a parse error or a successful save.
                        emojiHuaTask = false;
                    }

                }.start();
            }

            @Override
            public void onRequestFailed() {
                // A failed request also releases the guard, so the next getNewData call may try
                // again.
                emojiHuaTask = false;
            }
        });
    }

    /**
     * The same incremental fetch as the hua task, using emoji_chuan_since and emoji_type_chuan.
     * Here since is read with getString, so data without since throws before any rows are saved;
     * the catch below then ends the run with the store unchanged.
     */
    public static void getEmojiChuanTask(final Context context) {
        String url = MessageFormat.format("{0}chuan.do?since={1}"
                , "http://www.emoji-service.example/v1/emoji/"
                , context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_chuan_since", "0")
        );
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                new Thread() {
                    @Override
                    public void run() {
                        if (result != null) {
                            try {
                                final JSONObject responseObject = new JSONObject(result);
                                String code = responseObject.optString("code");
                                if ("200".equalsIgnoreCase(code)) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    SharedPreferences.Editor editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    editor.putString("emoji_chuan_since", data.getString("since"));
                                    editor.commit();
                                    JSONArray emojiJsonArray = data.optJSONArray("emoji");
                                    if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                        EmojiOperater.shareInstance(context).saveEmoji(emojiJsonArray, "emoji_type_chuan");
                                        editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("emoji_chuan_change", true);
                                        editor.commit();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Like the hua task, reached whether or not a result arrived, so the guard
                        // is released on each of those paths.
                        emojiChuanTask = false;

                    }
                }.start();
            }

            @Override
            public void onRequestFailed() {
                emojiChuanTask = false;
            }
        });
    }

    /**
     * A full replacement rather than an incremental fetch. No since parameter is sent. On a 200
     * response both zi types are deleted first, and then the top and bottom arrays are saved.
     */
    public static void getEmojiZiTask(final Context context) {
        String url = MessageFormat.format("{0}zi.do", "http://www.emoji-service.example/v1/emoji/");
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                new Thread() {
                    @Override
                    public void run() {
                        if (result != null) {
                            try {
                                final JSONObject responseObject = new JSONObject(result);
                                String code = responseObject.optString("code");
                                if ("200".equalsIgnoreCase(code)) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    EmojiOperater emojiOpt = EmojiOperater.shareInstance(context);
                                    // Deletion happens before the arrays are read, so a 200
                                    // response with empty arrays leaves both zi types empty.
                                    // Because bottom uses getJSONArray, a missing bottom throws
                                    // after top has been saved, leaving top stored and bottom
                                    // empty.
                                    emojiOpt.delEmojiByType("emoji_type_zi_top");
                                    emojiOpt.delEmojiByType("emoji_type_zi_bottom");
                                    JSONArray emojiJsonArray = data.optJSONArray("top");
                                    if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                        emojiOpt.saveEmoji(emojiJsonArray, "emoji_type_zi_top");
                                        SharedPreferences.Editor editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                        // One emoji_zi_change flag covers both zi types; either
                                        // non-empty array raises it.
                                        editor.putBoolean("emoji_zi_change", true);
                                        editor.commit();
                                    }
                                    emojiJsonArray = data.getJSONArray("bottom");
                                    if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                        emojiOpt.saveEmoji(emojiJsonArray, "emoji_type_zi_bottom");
                                        SharedPreferences.Editor editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("emoji_zi_change", true);
                                        editor.commit();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            emojiZiTask = false;
                        }
                    }
                }.start();
            }

            @Override
            public void onRequestFailed() {
                // A failed request releases the zi guard.
                emojiZiTask = false;
            }
        });
    }

    /**
     * Until the first local load finishes, has_init_emoij is false, and each call starts another
     * asset load. After that, and with no fetch in flight, hua and chuan are fetched only when
     * their since value is more than a day old, while zi is fetched on every such call.
     */
    public static void getNewData(Context context) {
        if (!context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getBoolean("has_init_emoij", false)) {
            loadEmojiFromLocal(context);
        } else {
            // All three flags must be clear, so one pending fetch blocks starting any of them.
            if (!emojiHuaTask && !emojiChuanTask && !emojiZiTask) {
                // since is compared as epoch milliseconds, against a day. With the default
                // "0" the difference always exceeds this, so the first call after a local load
                // fetches.
                long last = Long.parseLong(context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_hua_since", "0"));
                // For example, a since of 1000 with a current time of 90,000,000 gives 89,999,000.
                // That is above the 86,400,000 of DAY_IN_MILLIS, so the fetch starts.
                if (System.currentTimeMillis() - last > DateUtils.DAY_IN_MILLIS) {
                    // The flag is set before the call because the callback that clears it may run
                    // on another thread once the request completes.
                    emojiHuaTask = true;
                    getEmojiHuaTask(context);
                }
                last = Long.parseLong(context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_chuan_since", "0"));
                if (System.currentTimeMillis() - last > DateUtils.DAY_IN_MILLIS) {
                    emojiChuanTask = true;
                    getEmojiChuanTask(context);
                }
                // zi keeps no since value, so no age check applies and it is refetched whenever
                // the guard allows.
                emojiZiTask = true;
                getEmojiZiTask(context);
            }
        }

    }

    /**
     * Seeds the store on a new thread from three bundled assets: index 0 fills hua, 1 fills chuan
     * and 2 fills the two zi types. has_init_emoij is set after the loop. An IOException or
     * JSONException in one asset skips only that asset, and the init flag is still set afterwards.
     */
    public static void loadEmojiFromLocal(final Context context) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                final String assetNames[] = {"a", "b", "c"};
                InputStream inputStream = null;
                String result = null;
                EmojiOperater emojiOperater = EmojiOperater.shareInstance(context);
                AssetManager assetManager = context.getAssets();
                for (int j = 0; j < assetNames.length; j++) {
                    try {
                        inputStream = assetManager.open(assetNames[j]);
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        result = new String(buffer);
                        // asset content is Base64 text followed by a trailing marker
                        int index = result.lastIndexOf("Fan99Qie");
                        result = result.substring(0, index);
                        // The decoded bytes become a String in the platform default charset, and
                        // that string is then parsed as the same response shape the service
                        // returns.
                        result = new String(Base64.decode(result, Base64.DEFAULT));
                        final JSONObject responseObject = new JSONObject(result);

                        // The loop index picks how each asset is applied, so the order of
                        // assetNames decides which category each asset fills.
                        switch (j) {
                            case 0:
                                // Unlike the network path, there is no code check and no since is
                                // stored. The hua and chuan since values therefore stay at "0"
                                // after seeding, and the first getNewData afterwards fetches both.
                                JSONArray huaJsonArray = responseObject.optJSONObject("data")
                                        .optJSONArray("emoji");
                                if (huaJsonArray != null && huaJsonArray.length() > 0) {
                                    emojiOperater.saveEmoji(huaJsonArray,
                                            "emoji_type_hua");
                                    SharedPreferences.Editor editor = context
                                            .getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("emoji_hua_change", true);
                                    editor.commit();
                                }
                                break;
                            case 1:
                                JSONArray chuanJsonArray = responseObject.optJSONObject("data")
                                        .optJSONArray("emoji");
                                if (chuanJsonArray != null && chuanJsonArray.length() > 0) {
                                    emojiOperater.saveEmoji(chuanJsonArray,
                                            "emoji_type_chuan");
                                    SharedPreferences.Editor editor = context
                                            .getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("emoji_chuan_change", true);
                                    editor.commit();
                                }
                                break;
                            case 2:
                                JSONObject data = responseObject.optJSONObject("data");
                                // The same delete-then-save replacement as getEmojiZiTask,
                                // including the getJSONArray lookup for bottom.
                                emojiOperater.delEmojiByType("emoji_type_zi_top");
                                emojiOperater.delEmojiByType("emoji_type_zi_bottom");
                                JSONArray emojiJsonArray = data.optJSONArray("top");
                                if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                    emojiOperater.saveEmoji(emojiJsonArray,
                                            "emoji_type_zi_top");
                                    SharedPreferences.Editor editor = context
                                            .getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("emoji_zi_change", true);
                                    editor.commit();
                                }
                                emojiJsonArray = data.getJSONArray("bottom");
                                if (emojiJsonArray != null && emojiJsonArray.length() > 0) {
                                    emojiOperater.saveEmoji(emojiJsonArray,
                                            "emoji_type_zi_bottom");
                                    SharedPreferences.Editor editor = context
                                            .getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("emoji_zi_change", true);
                                    editor.commit();
                                }
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Set once after all three assets are processed, so later getNewData calls take
                // the network path.
                SharedPreferences.Editor editor = context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).edit();
                editor.putBoolean("has_init_emoij", true);
                editor.commit();
            }
        }.start();
    }

}
