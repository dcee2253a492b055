/*
 * A DialogFragment that lets the user pick a source for a new attachment. onAttach creates the
 * operations object for the host activity. onCreateDialog removes the window's title and
 * background. onCreateView inflates the chooser, makes this fragment the listener for every
 * button, and hides any source that AttachmentType.isSupported rejects. onClick always dismisses
 * first, then calls the operation matching the clicked view's id; the negative button only
 * dismisses. Because the framework calls onAttach before onCreateView, operations exists before
 * any button can be clicked.
 */
package com.norvavo.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.ui.operations.AddAttachmentOperations;
import com.norvavo.android.ui.operations.AddAttachmentOperationsImpl;

/**
 * This class is the dialog that is shown on clicking the Add Attachments button
 */

public class AttachmentTypeChooserDialog extends DialogFragment implements View.OnClickListener {

    /** Add screen shot button */

    Button screenshotButton;

    /** Take photo button */

    Button cameraButton;

    /** Add from gallery button */

    Button galleryButton;

    /** Add video capture button */

    Button videoButton;

    /** The button that dismisses the dialog */

    Button negativeButton;

    /** A text view that displays notice text related to video capture */

    TextView videoNoticeTextView;

    /** The add attachment operations class */

    AddAttachmentOperations operations;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window.requestFeature must run before the dialog's content view is set, so the title is
        // removed here, right after the dialog is created.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new operations object is bound to whichever activity the fragment attaches to,
        // including after recreation.
        operations = new AddAttachmentOperationsImpl(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.applause_dialog_type_chooser, container, false);
        screenshotButton = (Button) view.findViewById(R.id.applause_report_add_screenshot);
        screenshotButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so unsupported sources leave no empty gap in the layout.
        screenshotButton.setVisibility(
                AttachmentType.isSupported(AttachmentType.SCREENSHOT) ? View.VISIBLE : View.GONE);

        galleryButton = (Button) view.findViewById(R.id.applause_report_add_from_gallery);
        galleryButton.setOnClickListener(this);
        galleryButton.setVisibility(
                AttachmentType.isSupported(AttachmentType.GALLERY) ? View.VISIBLE : View.GONE);

        cameraButton = (Button) view.findViewById(R.id.applause_report_add_from_camera);
        cameraButton.setOnClickListener(this);
        cameraButton.setVisibility(
                AttachmentType.isSupported(AttachmentType.CAMERA) ? View.VISIBLE : View.GONE);

        videoButton = (Button) view.findViewById(R.id.applause_report_take_video);
        videoButton.setOnClickListener(this);
        videoButton.setVisibility(
                AttachmentType.isSupported(AttachmentType.VIDEO) ? View.VISIBLE : View.GONE);

        // The notice uses the same VIDEO check, so it is shown exactly when the video button is.
        // It gets no click listener.
        videoNoticeTextView = (TextView) view.findViewById(R.id.applause_report_take_video_notice);
        videoNoticeTextView.setVisibility(
                AttachmentType.isSupported(AttachmentType.VIDEO) ? View.VISIBLE : View.GONE);

        // negative
        negativeButton = (Button) view.findViewById(R.id.applause_generic_dialog_negative_btn);
        negativeButton.setOnClickListener(this);
        
        // A cancelable dialog can be closed with the back key, which dismisses it without reaching
        // onClick.
        setCancelable(true);
        
        return view;
    }

    /**
     * A click handler that dismisses the dialog and performs a specific operation 
     * depending on which button was clicked.
     */

	@Override
	public void onClick(View v) {
		// Dismissing before the dispatch closes the chooser for every button, including ids that
		// match no branch below.
		dismiss();
		if (v.getId() == R.id.applause_generic_dialog_negative_btn) {
			return;
		}

		// Each branch compares the clicked view's id against a button id. A view whose id matches
		// none of them does nothing beyond the dismiss above.
		if (v.getId() == R.id.applause_report_add_screenshot) {
			operations.takeScreenshot();
		} else if (v.getId() == R.id.applause_report_add_from_camera) {
			operations.takePhoto();
		} else if (v.getId() == R.id.applause_report_add_from_gallery) {
			operations.addFromGallery();
		} else if (v.getId() == R.id.applause_report_take_video) {
			operations.takeVideo();
		}

	}
}
