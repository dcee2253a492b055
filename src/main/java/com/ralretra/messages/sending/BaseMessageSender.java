/*
 * Shared base for message senders. sendAttachment picks an upload task by attachment type, and a
 * successful upload leads to sendAttachmentMessage, which subclasses override to post the tag
 * their own way. notifyResult forwards a boolean to the callback given at construction.
 */
package com.ralretra.messages.sending;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.messages.Message2;
import com.ralretra.messages.MessageSender;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.outgoing.AttachmentInfo;
import com.ralretra.messages.outgoing.OutgoingMessage;
import com.ralretra.sip.SipUri;

public abstract class BaseMessageSender
{
    protected SendResultCallback callback;
    
    public BaseMessageSender (final SendResultCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Here type 0 is image, 1 video and 2 audio. Each task is built with msg.messageType instead,
     * which goes into the message it creates.
     */
    protected final void sendAttachment (OutgoingMessage msg, int type)
    {
        // The cast throws ClassCastException unless msg is an AttachmentInfo.
        final AttachmentInfo message = (AttachmentInfo) msg;
        final SipUri to = msg.recipient;
        
        AttachmentTask task = null;
        
        AttachmentTask.AttachmentTaskListener listener = new AttachmentTask.AttachmentTaskListener() 
        {
            @Override
            public final void onSuccess (String[] params, Message2 result) 
            {
                Log.d("SipMessageSender: sending sms with image attachment");
                // Maps the task's array: the upload response becomes remoteUrl, the confirmation
                // id fills the fileName slot, and the body becomes tag.
                sendAttachmentMessage(params[0], params[1], type, message, params[2], to, result);
            }
            
            @Override
            public final void onFailure (String[] params) 
            {
                Log.d("SipMessageSender: sending sms with image attachment failed");
                // The message is found by the confirmation id at index 1 and flagged as not sent.
                VippieApplication.getMessagesManager().setSentByConfirmationId(params[1], false);
            }
        }; 
        
        switch(type)
        {
            case 0:
                task = new ImageSendTask(msg.messageType, listener);
                break;
                
            case 1:
                task = new VideoSendTask(msg.messageType, listener);
                break;
                
            case 2:
                task = new AudioSendTask(msg.messageType, listener);
                break;
        }
        
        task.setMessage(message);
        // The argument order fixes params for every task: file path at 0, recipient user at 1,
        // display name at 2.
        task.execute(message.fileName, to.user, to.displayName);
    }
    
    protected void sendAttachmentMessage (final String remoteUrl, final String fileName, final int type, final AttachmentInfo message, final String tag, final SipUri to, Message2 mess) 
    {
        // The sent text is the stored body followed by a tag holding the upload response as a
        // long; for example, response "12345" gives id 12345.
        MessageSender.sendFormatted(tag + AttachmentManager.buildAttachmentTag(Long.parseLong(remoteUrl), type, message.type.toString(), message.name), fileName, to);
    }
    
    protected final void notifyResult (boolean result)
    {
        this.callback.onResult(result);
    }
    
    public static interface SendResultCallback
    {
        public void onResult (boolean result);
    }
    
    public static final class SendMode
    {
        public static final int FIRST  = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = {FIRST, SECOND};
        
        public static int[] values() 
        {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
        
        protected SendMode ()
        {
        }
    }
}
