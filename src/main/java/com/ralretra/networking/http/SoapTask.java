/*
 * Runs one SoapCall on a background thread and delivers a SoapResult to onResult on the UI thread.
 * The constructor turns on a progress dialog, which onPreExecute shows and onPostExecute or
 * onCancelled dismisses. doRequest posts a 30-second timeout message, sends the call's envelope as
 * SOAP 1.1 with .NET encoding, and unwraps the response into a SoapObject. IO and XML parse errors
 * become STATUS_ERROR results. The timeout cancels the task, which then shows an error alert
 * instead of calling onResult.
 */
package com.ralretra.networking.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapTask extends AsyncTask {
    /**
     * Used to show the progress dialog and the error alert and to read string resources.
     */
    protected Context context;

    private ProgressDialog progressDialog;

    private boolean showProgress;

    @Override
    protected Object doInBackground(final Object[] params) {
        return doRequest();
    }

    @Override
    protected void onPostExecute(final Object output) {
        SoapResult result = (SoapResult) output;
        if (showProgress) {
            // This dismiss, like the one in onCancelled, relies on onPreExecute having created
            // progressDialog whenever showProgress is true.
            progressDialog.dismiss();
        }
        onResult(result);
    }

    public SoapTask(Context context) {
        this.context = context;
        showProgress = true;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            CharSequence message = context.getResources().getText(R.string.callback_message_connecting);
            progressDialog = ProgressDialog.show(context, null, message);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (showProgress) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.regstate_error_title);
        builder.setMessage(R.string.regstate_server_error);
        builder.setPositiveButton(R.string.callback_message_ok, null);
        builder.show();
    }

    public abstract void onResult(SoapResult result);

    public abstract SoapCall createCall();

    private SoapResult doRequest() {
        SoapResult result = null;
        // Sent from the worker thread to the handler, which handles it on its own thread; after
        // 30000 ms it cancels the task if the task is not already cancelled.
        handler.sendEmptyMessageDelayed(0, 30000);

        SoapCall call = createCall();
        try {
            /**
             * Initialize soap request + add parametes
             */
            SoapSerializationEnvelope soapMessageEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 shape the envelope for .NET web services such as the .asmx endpoint
            // used by SoapCall.
            soapMessageEnvelope.dotNet = true;
            soapMessageEnvelope.bodyOut = call.createEnvelope();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(call.getEndpoint());

            /**
             * Make the soap call.
             */
            androidHttpTransport.call(call.getSoapAction(), soapMessageEnvelope);

            /**
             * Rethrow a SOAP fault, otherwise unwrap the response body.
             */
            if (soapMessageEnvelope.bodyIn instanceof SoapFault) {
                // SoapFault is an IOException in ksoap2, so this throw lands in the IOException
                // branch below as STATUS_ERROR.
                throw (SoapFault) soapMessageEnvelope.bodyIn;
            }

            KvmSerializable reponseVector = (KvmSerializable) soapMessageEnvelope.bodyIn;
            Object response = null;
            // Zero properties give a null response, one gives that property, and more are gathered
            // into a Vector.
            if (reponseVector.getPropertyCount() == 0) {
                response = null;
            } else if (reponseVector.getPropertyCount() == 1) {
                response = reponseVector.getProperty(0);
            } else {
                Vector v = new Vector();
                for (int i = 0; i < reponseVector.getPropertyCount(); i++) {
                    v.add(reponseVector.getProperty(i));
                }
                response = v;
            }

            // For a Vector the whole body object is used, so three properties yield bodyIn itself;
            // zero yield null, and a single property is cast to SoapObject.
            SoapObject res = response instanceof Vector
                    ? (SoapObject) soapMessageEnvelope.bodyIn
                    : (SoapObject) response;

            result = new SoapResult(SoapResult.STATUS_OK, res, null);
        } catch (IOException ioe) {
            Log.w("IOStream problem with connection to remote server", ioe);
            result = new SoapResult(SoapResult.STATUS_ERROR, null, ioe);
        } catch (XmlPullParserException xse) {
            Log.w("XmlPullParserException problem with connection to remote server", xse);
            result = new SoapResult(SoapResult.STATUS_ERROR, null, xse);
        }
        return result;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so the
     * timeout runs there and not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // timeout
                    if (!isCancelled()) {
                        cancel(true);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
