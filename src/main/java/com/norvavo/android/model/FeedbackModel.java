/*
 * Editable feedback with attachments: text, a rating, an include-attachment flag, a list of tags
 * and an issue id. init resets these and makes a fresh random issue id, and clear reruns it. Tags
 * are added from an array or parsed from a JSON array string. clone copies the attachment and tag
 * lists so the copy can be changed alone.
 */
package com.norvavo.android.model;

import android.text.TextUtils;

import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackModel extends AbstractAttachmentModel implements Cloneable {

    String feedback = "";
    int rating = 0;


    /**
     * Defaults to true and goes back to true on each init.
     */
    boolean includeAttachment = true;
    List<String> tags = new ArrayList<>();

    String issueId = "";

    public FeedbackModel() {
        init();
    }

    public void clear() {
        init();
    }

    @Override
    public Type getModelType() {
        return Type.FEEDBACK;
    }

    void init() {
        issueId = Strings.randomString();

        feedback = "";
        rating = 0;
        includeAttachment = true;
        clearAttachments();
        tags.clear();
    }

    public String getFeedback() {
        return feedback;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Null or empty entries are skipped and the others are trimmed, so {" a ", "", null} adds just
     * "a"; tags are appended to the list, never replacing it.
     */
    public void addTags(String[] tagsArray) {
        if (tagsArray != null) {
            for (String tag : tagsArray) {
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag.trim());
                }
            }
        }
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setIncludeAttachment(boolean includeAttachment) {
        this.includeAttachment = includeAttachment;
    }

    public boolean isIncludeAttachment() {
        return this.includeAttachment;
    }

    @Override
    protected Protocol.MC.MessageType getAttachmentIssueType() {
        return Protocol.MC.MessageType.FEEDBACK;
    }

    public String getIssueId() {
        return this.issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    @Override
    public Object clone() {
        FeedbackModel feedbackModel = null;
        try {
            feedbackModel = (FeedbackModel) super.clone();
            feedbackModel.attachments = new ArrayList<>(this.attachments);
            feedbackModel.tags = new ArrayList<>(this.tags);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return feedbackModel;
    }

    /**
     * Returns the live list, so a caller's changes alter this model.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Valid JSON appends its elements to the current tags; on a parse error the list is replaced
     * with an empty one, dropping existing tags.
     */
    public void setTags(String tagsStr) {
        try {
            JSONArray array = new JSONArray(tagsStr);
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (JSONException e) {
            this.tags = new ArrayList<>();
        }
    }
}
