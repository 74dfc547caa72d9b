/*
 * The Builder gathers the values and build hands them to Share2. shareBySystem sends them as one
 * ACTION_SEND intent, typed text/plain when no type is set, and grants read access to any file
 * Uri. It only prints the error when no app can take the chooser.
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Share2 library (gdut.bsx.share2.Share2), which no registry serves.
 * shareBySystem starts Android's share chooser (ACTION_SEND) with the text or file given.
 */
public class Share2 {

    private final Activity activity;
    private final String contentType;
    private final String title;
    private final String textContent;
    private final Uri shareFileUri;

    private Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.title = builder.title;
        this.textContent = builder.textContent;
        this.shareFileUri = builder.shareFileUri;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType == null ? "text/plain" : contentType);
        if (textContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {

        private final Activity activity;
        private String contentType;
        private String title;
        private String textContent;
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
