package com.norvavo.android.util;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/** The logged-in tester shakes the device: the report chooser opens; the device lying still opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class ShakeToReportTest {

    @Test
    public void shakeOpensTheReportChooser() throws Exception {
        SdkHost.loggedIn();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(java.lang.System.nanoTime()).setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH}).build());
        SdkHost.settle(300);
        assertNull(SdkDialogs.showing());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(java.lang.System.nanoTime()).setValues(new float[]{25, 18, 9}).build());
        SdkDialogs.await(ReportDialog.class);
    }
}
