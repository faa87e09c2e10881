/*
 * Wraps a request callback with a progress dialog and toasts. The dialog appears as soon as the
 * callback is constructed and is dismissed before any handler runs. On success the order is
 * dismiss, optional success toast, then onResult. On failure it is dismiss, onError, then either
 * the error handler or the no-network toast. Subclasses supply only onResult and onError.
 */
package me.welretor.api.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DDLog;

public abstract class NetworkRequestProgressDialogCallback<T> extends
    NetworkRequestCallBack<T> {

  private Context context;
  private String beforeMessage;
  private String afterMessage;
  private ProgressDialog dialog;
  /**
   * Controls only the server-error handler; the no-network toast is shown regardless.
   */
  private boolean showErrorToast = true;

  /**
   * A resource id of 0 means no message. This constructor never sets afterMessage, so no success
   * toast is ever shown.
   */
  public NetworkRequestProgressDialogCallback(Context context,
      int before_message) {
    this.context = context;
    this.beforeMessage = before_message == 0 ? null : context
        .getString(before_message);
    showDialog();
  }

  public NetworkRequestProgressDialogCallback(Context context,
      int beforeMessage, int afterMessage) {
    super();
    this.context = context;
    this.beforeMessage = beforeMessage == 0 ? null : context
        .getString(beforeMessage);
    this.afterMessage = afterMessage == 0 ? null : context
        .getString(afterMessage);
    showDialog();
  }

  public void setShowErrorToast(boolean showErrorToast) {
    this.showErrorToast = showErrorToast;
  }

  public ProgressDialog getDialog() {
    return dialog;
  }

  /**
   * Replaces the stored dialog without dismissing the previous one; passing false keeps it open on
   * back press and outside taps.
   */
  public void setDialog(ProgressDialog dialog, boolean isCancellable) {
    this.dialog = dialog;
    this.dialog.setCancelable(isCancellable);
    this.dialog.setCanceledOnTouchOutside(isCancellable);
  }

  private void showDialog() {
    // Indeterminate dialog with an empty title; false is passed so the user cannot dismiss it
    // while the request runs.
    ProgressDialog pd = ProgressDialog.show(context, "", beforeMessage, true);
    setDialog(pd, false);
  }

  /**
   * Any exception from dismiss is reported and logged instead of propagating, so the result and
   * error callbacks below still run.
   */
  private void dissmissDialog() {
    try {
      if (getDialog() != null) {
        getDialog().dismiss();
      }
    } catch (Exception ex) {
      CrashReportUtils.reportException(ex);
      DDLog.d(getClass().getName(), "Error dismissing dialog!", ex);
    }
  }

  private void showSuccessToast() {
    if (afterMessage != null) {
      Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void handleResponse(ApiResponse<T> response) {
    dissmissDialog();
    showSuccessToast();
    onResult(response);
  }

  @Override
  protected void handleServerError(ResponseException e) {
    dissmissDialog();
    onError(e);

    // Skipped for non-Activity contexts or when error toasts are turned off; onError has already
    // run either way.
    if (context instanceof Activity && showErrorToast) {
      ApiErrorHandler errorHandler = new ApiErrorHandler((Activity) context);
      errorHandler.onError(e);
    }
  }

  @Override
  protected void handleNoNetwork(ResponseException e) {
    dissmissDialog();
    // The base implementation is empty, so the effective order is dismiss, onError, then the
    // toast.
    super.handleNoNetwork(e);
    onError(e);
    Toast.makeText(context, R.string.no_network_connection_found_,
        Toast.LENGTH_SHORT).show();
  }

  public abstract void onError(ResponseException volleyError);

  public abstract void onResult(ApiResponse<T> response);
}
