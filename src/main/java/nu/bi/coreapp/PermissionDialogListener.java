/*
 * A dialog button handler that forwards its stored target and argument, together with the dialog
 * and the pressed button, to one of three static ContentFragment handlers, chosen by kind.
 */
package nu.bi.coreapp;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import java.io.Serializable;

/**
 * kind 0 grants a PermissionRequest, 1 denies one, and any other value denies geolocation. target
 * and argument must match that kind, otherwise the casts throw ClassCastException.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;
	/**
	 * Typed Serializable so that it can hold the String[] that both PermissionRequest kinds
	 * expect, or the String that the geolocation handler expects.
	 */
	public final Serializable argument;

	public PermissionDialogListener(final Object target, final Serializable argument, int kind) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:
				final PermissionRequest request = (PermissionRequest) target;
				// The argument is passed on as a String[], the resource list for the grant.
				ContentFragment.grantPermission(request, (String[]) argument, dialog, which);
        break;
			case 1:
				final PermissionRequest req = (PermissionRequest) target;
				ContentFragment.denyPermission(req,      (String[]) argument, dialog, which);
        break;
			default:
				final GeolocationPermissions.Callback gpc = (GeolocationPermissions.Callback) target;
				// For geolocation the argument is passed on as a String.
				ContentFragment.denyGeolocation(gpc, (String) argument, dialog, which);
        break;
		}
	}
}
