/*
 * Base for call-related views. Each constructor first fills sipManager and contactsManager through
 * the application component, then inflates the subclass's layout into this frame. Subclasses
 * therefore have their children and both managers ready once construction ends, and postToHandler
 * queues work on the handler created with the view.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipCall2;
import com.ralretra.sip.SipManager2;

public abstract class CallWidget extends FrameLayout {

    SipManager2 sipManager;

    ContactsRepository contactsManager;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * view, so posted work runs there.
     */
    private final Handler handler = new Handler();

    public CallWidget(Context context) {
        super(context);
        inflateContent(context);
    }

    public CallWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    public CallWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateContent(context);
    }

    public abstract void setCall(SipCall2 call);

    /**
     * This is called from the base constructor before subclass fields are initialised, so it must
     * return a constant layout id.
     */
    protected abstract int getContentLayout();

    protected final void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    private void inflateContent(final Context context) {
        VippieApplication.getInstance().components.inject(this);
        LayoutInflater.from(context).inflate(getContentLayout(), this);
    }
}
