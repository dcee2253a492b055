/*
 * Base for every request here. The constructor creates the service proxies, and execute shows an
 * optional progress dialog before calling the subclass's executeRequest. The subclass's callbacks
 * go through handleResponse or handleError, which dismiss the dialog and then notify the listener.
 */
package com.ralretra.networking.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.networking.AvatarNetworkingService;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PresenceNetworkingService;
import com.ralretra.networking.PurchaseNetworkingService;
import com.ralretra.networking.SettingsNetworkingService;
import com.ralretra.settings.SipSettings;

import retrofit2.Response;

public abstract class BaseRequest implements RequestRunner {

    protected boolean showDialog = true;
    protected Context context;
    /**
     * Field initializers run before any constructor body, so subclasses can read this from their
     * own constructors, and setSettings can replace it before execute.
     */
    protected SipSettings settings = VippieApplication.getSettings();
    public PurchaseNetworkingService purchaseService;
    SettingsNetworkingService settingsService;
    PurchaseNetworkingService purchaseServiceAlt;
    public PresenceNetworkingService presenceService;
    AvatarNetworkingService avatarService;

    protected ProgressDialog dialog;

    /**
     * With no context, showProgress does nothing, so subclasses that rely on this constructor
     * never show a dialog.
     */
    public BaseRequest() {
        initServices();
    }

    public BaseRequest(Context context) {
        this.context = context;
        initServices();
    }

    public BaseRequest(Context context, boolean showDialog) {
        this(context);
        this.showDialog = showDialog;
    }

    private void initServices() {
        purchaseService = NetworkClient.createService(PurchaseNetworkingService.class);
        purchaseServiceAlt = NetworkClient.createShopService(PurchaseNetworkingService.class);
        settingsService = NetworkClient.createService(SettingsNetworkingService.class);
        presenceService = NetworkClient.createService(PresenceNetworkingService.class);
        avatarService = NetworkClient.createService(AvatarNetworkingService.class);
    }

    protected void showProgress() {
        if (showDialog && context != null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.please_wait));
            dialog.show();
        }
    }

    public final void setSettings(SipSettings settings) {
        this.settings = settings;
    }

    public final SipSettings getSettings() {
        return settings;
    }

    @Override
    public final void execute(final ResultListener resultListener) {
        // The dialog goes up before the call is enqueued, so the callback that arrives later can
        // dismiss it.
        showProgress();
        executeRequest(resultListener);
    }

    protected abstract void executeRequest(final ResultListener resultListener);

    protected final void handleResponse(ResultListener listener, Response<?> response) {
        hideProgress();
        // Any non-2xx status goes to onFailure with the HTTP reason phrase; the body is not read
        // here.
        if (response.isSuccessful())
            listener.onSuccess(response);
        else
            listener.onFailure(response.message());
    }

    protected final void handleError(ResultListener listener, Throwable error) {
        hideProgress();
        // getMessage may return null, so listeners must handle a null error message.
        listener.onFailure(error.getMessage());
    }

    protected final void hideProgress() {
        // Has no effect when no dialog was created or it is already gone, so a second call changes
        // nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

}
