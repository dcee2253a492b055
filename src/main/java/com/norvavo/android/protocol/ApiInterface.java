/*
 * Declares the five server calls the SDK makes, the log tag they share, and the checked
 * ApiException that every call may throw. It also provides a replacement implementation that
 * refuses every call. ApiException subclasses IOException, so code that catches IOException also
 * catches API failures. Four of the no-internet methods log their target path under the same tag
 * before throwing, so callers can handle a missing permission like any other failed request.
 */
package com.norvavo.android.protocol;

import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.attachment.AttachmentResponse;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.util.FileUploadRequest;

import java.io.IOException;

import org.json.JSONObject;

public interface ApiInterface {
    /**
     * Log tag shared by ApiAdapter and the no-internet implementation.
     */
    String API = "APPLAUSE_API";

    IdentifyResponse identify(IdentifyRequest request) throws ApiException;
    LoginResponse login(LoginRequest request, String username, String password) throws ApiException;
    JSONObject messages(String packetJson) throws ApiException;
    void uploadFile(ImageAttachmentModel imageDto, FileUploadRequest.FileUploadProgressCallback callback) throws ApiException;
    AttachmentResponse createAttachmentMetadata(ImageAttachmentModel imageDto) throws ApiException;

    class ApiException extends IOException {
        /**
         * Wraps the underlying cause, as ApiAdapter does with each IOException from the network.
         */
        public ApiException(Exception e) {
            super(e);
        }

        /**
         * Message-only form, used when there is no cause to wrap, as in the no-internet
         * implementation.
         */
        public ApiException(String message) {
            super(message);
        }
    }

    /**
     * Stand-in for when the INTERNET permission is missing: every call fails with an ApiException.
     */
    ApiInterface NO_INTERNET_INTERFACE = new ApiInterface() {
        static final String NO_INTERNET_MESSAGE = "Missing android.permission.INTERNET permission";

        @Override
        public final IdentifyResponse identify(IdentifyRequest request) throws ApiException {
            handleRequest("device/identify");
            throw new ApiException(NO_INTERNET_MESSAGE);
        }

        @Override
        public final LoginResponse login(LoginRequest request, String username, String password) throws ApiException {
            handleRequest("device/login");
            throw new ApiException(NO_INTERNET_MESSAGE);
        }

        @Override
        public final JSONObject messages(String packetJson) throws ApiException {
            handleRequest("device/messages");
            throw new ApiException(NO_INTERNET_MESSAGE);
        }

        @Override
        public final void uploadFile(ImageAttachmentModel imageDto, FileUploadRequest.FileUploadProgressCallback callback) throws ApiException {
            handleRequest("api/v2/attachments/upload/");
            throw new ApiException(NO_INTERNET_MESSAGE);
        }

        @Override
        public final AttachmentResponse createAttachmentMetadata(ImageAttachmentModel imageDto) throws ApiException {
            // Throws directly, writing no log lines first.
            throw new ApiException(NO_INTERNET_MESSAGE);
        }

        // Only logs. Each caller throws its own ApiException right after, so this method returns
        // normally.
        final void handleRequest(String url) throws ApiException {
            LibLog.i(API, "Can't run target: " + url);
            LibLog.i(API, NO_INTERNET_MESSAGE);
        }
    };
}
