/*
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk): nothing is posted anywhere. A
 * share of content that names what it shares (a link, photos, a video) is reported as posted, with a new post
 * id, to the registered callback on the main thread after the caller returns.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.UUID;

public class ShareDialog {

    public enum Mode { WEB }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(ShareContent content) {
        if (content instanceof ShareLinkContent) return ((ShareLinkContent) content).getContentUrl() != null;
        if (content instanceof SharePhotoContent) return !((SharePhotoContent) content).getPhotos().isEmpty();
        if (content instanceof ShareVideoContent) return ((ShareVideoContent) content).getVideo() != null;
        return false;
    }

    public void show(ShareContent content) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        });
    }

    public void show(ShareContent content, Mode mode) {
        show(content);
    }
}
