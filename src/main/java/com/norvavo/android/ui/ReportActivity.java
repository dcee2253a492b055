package com.norvavo.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.ui.operations.AddAttachmentOperationsImpl;

/**
 * Base of the report screens (feedback and problem): theme, layout, title and the send menu come
 * from the subclass; results of the attachment sources go to AddAttachmentOperationsImpl.
 */
public abstract class ReportActivity extends Activity {

    abstract int getLayoutId();

    abstract int getTitleId();

    abstract int getThemeId();

    abstract int getMenuId();

    /**
     * Drops the report being edited.
     */
    abstract void clearReport();

    /**
     * Checks the report and hands it to the session.
     */
    abstract void sendReport();

    public static void startActivity(Context context, Class<? extends Activity> activityClass) {
        startActivity(context, activityClass, null);
    }

    /**
     * The activity may be started from a non-activity context (a notification or the report
     * dialog), so it always gets a new task flag.
     */
    public static void startActivity(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String errorMessage = String.format("Activity %s not found in AndroidManifest.xml - did you forget to add it?", activityClass.getSimpleName());
            LibLog.d("Applause", errorMessage);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
        // The layout's fragments inject themselves, so it is inflated only once the injector is
        // ready; subclasses finish the activity otherwise.
        if (DaggerInjector.isReady()) {
            setContentView(getLayoutId());
            setTitle(getTitleId());
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.applause_report_send_action) {
            sendReport();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving without sending abandons the draft.
        clearReport();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new AddAttachmentOperationsImpl(this).processResult(requestCode, resultCode, data);
    }
}
