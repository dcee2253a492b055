// Stand-in for Google Play services' PlusShare (Google+ sharing, which is gone): the share intent
// is a plain ACTION_SEND with the text, so any app that shares text can take it.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

public final class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
