/*
 * Second intro page: loads the URL from the intro_page2 string resource, reports page number 2 and
 * returns a null label.
 */
package com.ralretra.registration.intro.pages2;

import android.content.Context;

import com.ralretra.connect.R;

public final class IntroSecondPage extends IntroPage {

    @Override
    public final String getPageUrl() {
        return getString(R.string.intro_page2);
    }

    @Override
    public final int getPageNumber() {
        return 2;
    }

    @Override
    public final String labelFor(Context context) {
        return null;
    }
}
