/*
 * Editable bug report with attachments: a title, an ordered list of steps, actual and expected
 * results, a severity and an issue id. init puts every field in its empty state and makes a fresh
 * random issue id, and clear reruns it. Steps can be edited by index, read back as a JSON array or
 * as newline-joined text, and loaded from a JSON array string. clone copies the step and
 * attachment lists so the copy can be edited apart from the original.
 */
package com.norvavo.android.model;

import android.text.TextUtils;

import com.norvavo.android.protocol.model.Severity;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BugModel extends AbstractAttachmentModel implements Cloneable {

    /**
     * isBelowLimit compares the attachment count with this, so at 5 attachments it returns false.
     */
    public static final int ATTACHMENTS_LIMIT = 5;
    String title = "";

    String issueId;


    List<String> actionPerformed = new ArrayList<>();

    String actualResult = "";
    String expectedResult = "";

    Severity severity = Severity.getDefault();

    public BugModel() {
        init();
    }

    @Override
    public Type getModelType() {
        return Type.BUG;
    }

    public String getTitle() {
        return title;
    }

    public void clear() {
        init();
    }

    void init() {
        title = "";
        actionPerformed.clear();
        actualResult = "";
        expectedResult = "";
        // Resets to LOW, so a new or cleared bug starts at LOW.
        severity = Severity.LOW;

        clearAttachments();
        issueId = Strings.randomString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Removes empty action messages if any
     */
    public void cleanupEmptyActionsPerformed() {
        // An iterator is used because removing inside a for-each loop would throw
        // ConcurrentModificationException; null and empty strings are removed.
        Iterator<String> iterator = this.actionPerformed.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public JSONArray getActions() {
        JSONArray array = new JSONArray();
        for (String value : this.actionPerformed) {
            array.put(value);
        }
        return array;
    }

    public String getActionsStr() {
        StringBuilder sb = new StringBuilder();
        for (String action : this.actionPerformed) {
            sb.append(action);
            sb.append("\n");
        }
        // trim drops the trailing newline, so steps "a" and "b" give "a\nb"; it also strips
        // leading whitespace from the first step.
        return sb.toString().trim();
    }

    public int getActionsCount() {
        return this.actionPerformed.size();
    }

    public String getAction(int index) {
        return this.actionPerformed.get(index);
    }

    /**
     * Inserts at step and shifts later steps down; step must be between 0 and the current count.
     */
    public void addAction(int step, String action) {
        this.actionPerformed.add(step, action);
    }

    public String getActualResult() {
        return actualResult;
    }

    public void setActualResult(String actualResult) {
        this.actualResult = actualResult;
    }

    public String getExpectedResult() {
        return expectedResult;
    }

    public void setExpectedResult(String expectedResult) {
        this.expectedResult = expectedResult;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public void setSeverity(String severity) {
        this.severity = Severity.fromString(severity);
    }

    public void addAction(String action) {
        this.actionPerformed.add(action);
    }

    public void setAction(int index, String action) {
        this.actionPerformed.set(index, action);
    }

    public void removeAction(int index) {
        actionPerformed.remove(index);
    }

    @Override
    protected Protocol.MC.MessageType getAttachmentIssueType() {
        return Protocol.MC.MessageType.PROBLEM;
    }

    @Override
    public Object clone() {
        BugModel bug = null;
        try {
            bug = (BugModel) super.clone();
            // super.clone shares list references, so the lists are copied to keep edits on the
            // clone from changing this bug.
            bug.actionPerformed = new ArrayList<>(this.actionPerformed);
            bug.attachments = new ArrayList<>(this.attachments);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bug;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    /**
     * Appends to the current steps instead of replacing them; text that does not parse as a JSON
     * array is ignored.
     */
    public void setActions(String actionsJson) {
        try {
            JSONArray array = new JSONArray(actionsJson);
            for (int i = 0; i < array.length(); i++) {
                this.actionPerformed.add(array.getString(i));
            }
        } catch (JSONException ignore) {
        }
    }

    public boolean isBelowLimit() {
        return getAttachmentsCount() < ATTACHMENTS_LIMIT;
    }
}
