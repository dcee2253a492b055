package com.ralretra.messages.sending;

import android.net.Uri;

import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.util.StorageUtils;

import java.io.File;

public final class VideoSendTask extends AttachmentTask
{
    private Message2 result;
    
    public VideoSendTask (final int type, final AttachmentTaskListener listener) 
    {
        super(type, listener);
    }

    @Override
    protected final String[] doInBackground (String... params)
    {        
        // This local array shadows the result field, which is reached as this.result.
        String[] result;
        // The video is copied under a timestamp name in attachments/. Tag and upload both use the
        // copy, so the timestamp must parse as a long.
        Uri copyName = Uri.fromFile(new File(StorageUtils.resolvePath("attachments/"), AttachmentManager.getTimestamp() + ".mp4"));
        
        String tag = AttachmentManager.buildAttachmentTag(Long.parseLong(AttachmentManager.getFileNameWithoutExtension(copyName.getPath())), 1, ".mp4", message.name);
        this.result = buildAttachment(tag, params);
        
        if (AttachmentManager.copyFile(params[0], copyName.getPath()))
        {            
            result = new String[] {this.messageService.getAttachmentManager().uploadFile(copyName.getPath(), params[1], "video/mp4"), this.result.getConfirmationId(), this.result.body};
        }
        
        else 
        {
            // On copy failure the response "-1" has at most three characters, so onPostExecute
            // reports failure. The message key stays at index 1, as on success.
            result = new String[] {"-1", this.result.getConfirmationId(), this.result.body};
        }
        
        return result;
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
