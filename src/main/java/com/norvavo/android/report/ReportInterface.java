package com.norvavo.android.report;

/**
 * The two reports the report dialog offers. The screenshot path may be null when no screenshot
 * could be taken.
 */
public interface ReportInterface {

    void reportProblem(String screenshotPath);

    void sendFeedback(String screenshotPath);
}
