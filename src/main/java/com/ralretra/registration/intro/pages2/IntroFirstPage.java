/*
 * First intro page: loads the URL from the intro_page1 string resource, reports page number 1 and
 * returns a null label.
 */
package com.ralretra.registration.intro.pages2;

import android.content.Context;

import com.ralretra.connect.R;

public final class IntroFirstPage extends IntroPage {
    @Override
    public final String getPageUrl() {
        return getString(R.string.intro_page1);
    }

    @Override
    public final int getPageNumber() {
        return 1;
    }

    @Override
    public final String labelFor(Context context) {
        return null;
    }
}
