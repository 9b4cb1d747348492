/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog, also used here for
 * game requests (invitations). A small dialog shows what will be posted with Post / Cancel; a
 * post is kept in posts as "userId: content". Without a signed-in user it fails at once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    public interface Callback {
        void onSuccess();

        void onCancel();

        void onError(FacebookException error);
    }

    public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, final String content, final Callback cb) {
        final AccessToken t = AccessToken.getCurrentAccessToken();
        if (t == null) {
            cb.onError(new FacebookException("not signed in"));
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        posts.add(t.getUserId() + ": " + content);
                        cb.onSuccess();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cb.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cb.onCancel();
                    }
                }).show();
    }
}
