/*
 * Uploads a recorded audio file as audio/mpeg on a background thread, then reports success or
 * failure to the listener.
 */
package com.ralretra.messages.sending;

import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;

public final class AudioSendTask extends AttachmentTask
{
    private Message2 result;
    
    public AudioSendTask (final int type, final AttachmentTaskListener listener) 
    {        
        super(type, listener);
    }
    
    @Override
    protected final String[] doInBackground (String... params)
    {        
        // The numeric id is the file name without its extension, so a non-numeric name makes
        // parseLong throw NumberFormatException. Type 2 and .3gp mark the tag as audio.
        String tag = AttachmentManager.buildAttachmentTag(Long.parseLong(AttachmentManager.getFileNameWithoutExtension(params[0])), 2, ".3gp", message.name);
        result = buildAttachment(tag, params);
        // The array order is what the listener reads: upload response at 0, confirmation id at 1,
        // message body at 2.
        return new String[] {this.messageService.getAttachmentManager().uploadFile(params[0], params[1], "audio/mpeg"), result.getConfirmationId(), result.body};
    }
    
    @Override
    protected final void onPostExecute (final String[] params)
    {
        super.onPostExecute(null);
        
        // an upload result of up to three characters is an error code
        if (params[0].length() > 3)
            this.listener.onSuccess(params, result);
        
        else 
            this.listener.onFailure(params);
    }
}
