/*
 * Uploads an image file as image/jpeg on a background thread, then reports success or failure to
 * the listener.
 */
package com.ralretra.messages.sending;

import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;

public final class ImageSendTask extends AttachmentTask
{
    private Message2 result;
    
    public ImageSendTask (final int type, final AttachmentTaskListener listener) 
    {        
        super(type, listener);
    }
    
    @Override
    protected final String[] doInBackground (String... params)
    {        
        // Type 0 with .jpg marks the tag as an image. The file name without its extension must be
        // numeric, or parseLong throws.
        String tag = AttachmentManager.buildAttachmentTag(Long.parseLong(AttachmentManager.getFileNameWithoutExtension(params[0])), 0, ".jpg", message.name);
        result = buildAttachment(tag, params);
        // uploadFile runs off the UI thread, and the array order is what onSuccess and onFailure
        // read.
        return new String[] {this.messageService.getAttachmentManager().uploadFile(params[0], params[1], "image/jpeg"), result.getConfirmationId(), result.body};
    }
    
    @Override
    protected final void onPostExecute (final String[] params)
    {
        // The base call gets null, since the result goes only to the listener.
        super.onPostExecute(null);
        
        // an upload result of up to three characters is an error code
        if (params[0].length() > 3)
            this.listener.onSuccess(params, result);
        
        else
            this.listener.onFailure(params);
    }
}
