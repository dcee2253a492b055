/*
 * Builds the row views for a list of screenshot attachments, optionally with an add button at
 * position 0. getCount and getView share one offset: when the add button is shown, list item i
 * appears at position i + 1. Each attachment row is freshly inflated and given its attachment and
 * edit operations, which starts its image loads. A tap on the add button goes to
 * AddAttachmentOperations.onAddButtonClicked.
 */
package com.norvavo.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.ui.operations.AddAttachmentOperations;
import com.norvavo.android.ui.operations.EditAttachmentOperations;

import java.util.List;

/**
 * Creates views for bug screenshot attachments,
 * optionally preceded by an add button.
 */
@SuppressLint("ViewHolder")
public class ScreenshotsAdapter implements View.OnClickListener {
    AddAttachmentOperations operations;

    List<ImageAttachmentModel> items;
    boolean showAddButton;

    private EditAttachmentOperations editAttachmentOperations;

    LayoutInflater inflater;

    public ScreenshotsAdapter(EditAttachmentOperations editAttachmentOperations,
                              AddAttachmentOperations operations,
                              List<ImageAttachmentModel> items, boolean showAddButton) {
        this.editAttachmentOperations = editAttachmentOperations;
        this.operations = operations;
        this.items = items;
        this.showAddButton = showAddButton;
        this.inflater = DaggerInjector.get().getLayoutInflater();
    }

    boolean showAddButton() {
        return showAddButton;
    }

    /**
     * Example: three attachments with the add button give a count of 4, and without it 3.
     */
    public int getCount() {
        return items.size() + (showAddButton() ? 1 : 0);
    }

    public View getView(int position) {
        View result;

        if (showAddButton() && position == 0) {
            // Inflated without a parent, so layout params from the root of the layout file are not
            // applied.
            result = inflater.inflate(R.layout.applause_problem_add_screenshot, null);
            result.setOnClickListener(this);
        } else {
            // Example: with the add button, position 2 maps to list index 1; without it, position
            // 2 maps to index 2.
            int attachmentPosition = showAddButton() ? position - 1 : position;
            ScreenshotElementView element = (ScreenshotElementView)
                    inflater.inflate(R.layout.applause_screenshot_element, null);
            result = element;

            element.setAttachment(items.get(attachmentPosition));
            element.setReportOperations(editAttachmentOperations);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        operations.onAddButtonClicked();
    }
}
