/*
 * Builds a dialog for setting a group subject. The constructor sets the title, inflates the
 * subject layout and pre-fills the edit field with the given subject when that subject is not null
 * per StringUtils. The edit field is public, so callers read the entered text from it.
 */
package com.ralretra.messages.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralretra.connect.R;
import com.ralretra.util.StringUtils;

public final class GroupSubjectDialog extends MessageDialog {
    private String subject;
    public EditText subjectEdit;


    /**
     * Constructor
     */
    public GroupSubjectDialog(final Activity activity, final String subject) {
        super(activity);
        this.subject = subject;
        this.setTitleResource(R.string.gc_dialog_title);
        View contentArea = this.inflate(R.layout.set_gc_subject_dialog);
        this.subjectEdit = (EditText) contentArea.findViewById(R.id.set_gc_subject_et);

        if (!StringUtils.isNull(subject)) {
            this.subjectEdit.setText(subject);
        }

    }


}
