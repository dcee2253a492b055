package com.norvavo.android.protocol.attachment;

import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.Request;
import com.norvavo.android.util.Network;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Body of the v2 attachment metadata call: which issue the file belongs to and what is sent.
 */
public class AttachmentRequest implements Request {

    final ImageAttachmentModel attachment;

    public AttachmentRequest(ImageAttachmentModel attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toJson() {
        String path = attachment.getMergedPath() != null ? attachment.getMergedPath() : attachment.getScreenshotPath();
        File file = new File(path);
        JSONObject json = new JSONObject();
        JsonUtils.safePut(json, "issue_id", attachment.getIssueId());
        JsonUtils.safePut(json, "type", attachment.getType().name().toLowerCase(Locale.ROOT));
        JsonUtils.safePut(json, "file_name", file.getName());
        JsonUtils.safePut(json, "content_type", Network.contentType(attachment));
        JsonUtils.safePut(json, "size", file.length());
        return json.toString();
    }
}
