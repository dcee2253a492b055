/*
 * Shows the current report's attachments as a horizontal strip, plus the current test cycle's name
 * when that cycle is valid. Subclasses only supply the adapter. The base class rebuilds the strip
 * from a fresh adapter on every resume and whenever the image operation manager reports a finished
 * operation. It listens for those reports only between onResume and onPause. The Problem variant
 * allows deleting attachments and editing those that are not video; the Feedback variant allows
 * neither.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ImageOperationManager;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.session.TestCycle;
import com.norvavo.android.ui.operations.AddAttachmentOperationsImpl;
import com.norvavo.android.ui.operations.EditAttachmentOperations;

public abstract class AbstractAttachmentsFragment extends Fragment implements ImageOperationManager.Callback {

    /**
     * Set by the injection in onCreate, before onResume registers with it.
     */
    public ImageOperationManager imageOperationManager;

    public HorizontalList horizontalListView;
    public TextView testCycleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerInjector.get().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        new AddAttachmentOperationsImpl(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.applause_report_preview_fragment, container, false);
        horizontalListView = (HorizontalList) rootView.findViewById(R.id.applause_report_attachments_list);
        testCycleTextView = (TextView) rootView.findViewById(R.id.applause_report_test_cycle_name);
        // When the cycle is not valid, the label keeps the visibility it has in the layout.
        final TestCycle testCycle = DaggerInjector.get().getDbInterface().getCurrentTestCycle();
        if (testCycle.isValid()) {
            testCycleTextView.setVisibility(View.VISIBLE);
            testCycleTextView.setText(getString(R.string.applause_report_attachments_test_cycle_label, testCycle.getName()));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so attachment changes made while the fragment was
        // paused and unregistered still appear.
        onImageOperationFinished();
        imageOperationManager.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered again, with the list rebuilt, on the next onResume.
        imageOperationManager.unregister(this);
    }

    @Override
    public void onImageOperationFinished() {
        // The adapter swap is posted to the injector's handler rather than run inline, so it
        // happens later, on that handler's thread rather than the caller's.
        DaggerInjector.get().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a brand-new adapter, and setAdapter throws away every view the
                // list held before.
                AbstractAttachmentsFragment.this.horizontalListView.setAdapter(AbstractAttachmentsFragment.this.getScreenshotsAdapter());
            }
        });
    }

    /**
     * Called on every refresh; both variants here return a new adapter over the attachments as
     * they are at that moment.
     */
    protected abstract ScreenshotsAdapter getScreenshotsAdapter();

    public static class ProblemAttachmentsFragment extends AbstractAttachmentsFragment {
        @Override
        protected ScreenshotsAdapter getScreenshotsAdapter() {
            // The bug is looked up on every refresh, not kept, so its current attachment list is
            // used.
            BugModel bug = DaggerInjector.get().getBug();
            // isBelowLimit is passed as the adapter's last argument; the Feedback variant passes
            // false in that place.
            return new ScreenshotsAdapter(
                    new EditAttachmentOperations(getActivity()) {
                        @Override
                        public boolean isEditEnabled(ImageAttachmentModel imageAttachmentModel) {
                            // Video attachments can be deleted here but not edited.
                            return imageAttachmentModel.getType() != ImageAttachmentModel.Type.VIDEO;
                        }

                        @Override
                        public boolean isDeleteEnabled() {
                            return true;
                        }
                    },
                    new AddAttachmentOperationsImpl(getActivity()),
                    bug.getAttachments(),
                    bug.isBelowLimit());
        }
    }

    public static class FeedbackAttachmentsFragment extends AbstractAttachmentsFragment {
        @Override
        protected ScreenshotsAdapter getScreenshotsAdapter() {
            // Feedback attachments are display-only here: both edit and delete are refused.
            return new ScreenshotsAdapter(
                    new EditAttachmentOperations(getActivity()) {
                        @Override
                        public boolean isEditEnabled(ImageAttachmentModel imageAttachmentModel) {
                            return false;
                        }

                        @Override
                        public boolean isDeleteEnabled() {
                            return false;
                        }
                    },
                    new AddAttachmentOperationsImpl(getActivity()),
                    DaggerInjector.get().getFeedback().getAttachments(),
                    false);
        }
    }
}
