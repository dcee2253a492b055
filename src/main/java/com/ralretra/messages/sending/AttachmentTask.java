/*
 * Base for background tasks that each upload one attachment file and build the message that
 * announces it. Subclasses do the upload in doInBackground and report to the listener in
 * onPostExecute. The constructor injects messageService at once. setMessage must be called before
 * execute, because the subclasses read message.name while building the tag.
 */
package com.ralretra.messages.sending;

import android.os.AsyncTask;

import com.ralretra.VippieApplication;
import com.ralretra.messages.Message2;
import com.ralretra.messages.MessageFactory;
import com.ralretra.messages.outgoing.AttachmentInfo;
import com.ralretra.sip.SipManager2;

import javax.inject.Inject;

public abstract class AttachmentTask extends AsyncTask<String, Void, String[]>
{
    protected int type;
    protected AttachmentInfo message;
    protected AttachmentTaskListener listener;
    
    @Inject protected SipManager2 messageService;
    
    public AttachmentTask (final int type, final AttachmentTaskListener listener) 
    {
        super();
        this.type = type;
        this.listener = listener;
        
        VippieApplication.getInstance().components.inject(this);
    }
    
    /**
     * Expects params in the order sendAttachment passes them: index 1 is the recipient user and
     * index 2 is its display name, and the display name goes first to createTypedMessage.
     */
    protected final Message2 buildAttachment (String tag, String[] params) 
    {
        return MessageFactory.createTypedMessage(params[2], tag, params[1], Message2.createConfirmationTag(""), this.type);
    }
    
    public final void setMessage (final AttachmentInfo message)
    {
        this.message = message;
    }
    
    public static interface AttachmentTaskListener 
    {
        public void onSuccess (String[] params, Message2 result);
        
        public void onFailure (String[] params);
    }
}
