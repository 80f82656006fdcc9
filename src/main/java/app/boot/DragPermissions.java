/*
 * Wraps the platform drag-and-drop permission grant for a drag event in a small holder, and gives
 * callers null when no grant is available.
 */
package app.boot;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

public final class DragPermissions {
	/**
	 * Typed as Object; request only ever stores a DragAndDropPermissions instance here.
	 */
	private Object permissions;

	private DragPermissions(Object permissions) {
		this.permissions = permissions;
	}

	/**
	 * Attempt to request drag and drop permissions for the given DragEvent.
	 */
	@Nullable
	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	public static DragPermissions request(Activity activity, DragEvent event) {
		// requestDragAndDropPermissions exists only from Android N, so older versions skip
		// straight to the null return, as does a null grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			DragAndDropPermissions permissions = activity.requestDragAndDropPermissions(event);
			if (permissions != null) {
				return new DragPermissions(permissions);
			}
		}
		return null;
	}

}
