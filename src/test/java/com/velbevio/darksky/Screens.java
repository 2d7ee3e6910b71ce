/*
 * Helpers that read and drive a running screen the way a user would. texts walks the visible view
 * tree and find locates the first view of a type, depth-first. The menu helpers look up and tap
 * toolbar items by title or id, and the dialog helpers read whichever dialog was shown last. Each
 * tap helper ends with Host.settle, so the work a tap posts to the loopers has run before a test
 * makes its assertions.
 */
package com.velbevio.darksky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a user sees and taps on a screen. */
public final class Screens {

	private Screens() {
	}

	/** The texts of the visible views under the view, one a line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		// A view that is not VISIBLE hides its whole subtree: an invisible group adds nothing,
		// even if its children are visible. A null view gives an empty string.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts.toString();
	}

	/** The first view of the type under the view. */
	public static <T extends View> T find(View view, Class<T> type) {
		// The search is depth-first with the parent before its children, so a match on the given
		// view itself wins. It returns null when nothing under the view matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The toolbar menu's item with that title or id. */
	public static MenuItem menuItem(Activity activity, Object titleOrId) {
		android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// titleOrId is compared both ways. An Integer matches an item id through boxed equals,
			// and a String matches the title text. An Integer never equals a String, so the two
			// forms cannot match the wrong item.
			if (titleOrId.equals(item.getItemId()) || titleOrId.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + titleOrId);
	}

	/** Taps a toolbar menu item as a user would. */
	public static void tapMenu(Activity activity, Object titleOrId) {
		((MenuBuilder) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()).performItemAction(menuItem(activity, titleOrId), 0);
		// Settling lets the handler the item runs, and anything it posts, take effect before the
		// caller asserts.
		Host.settle();
	}

	/** Taps an entry of the material drawer. */
	public static void tapMaterialDrawer(Activity activity, int position) {
		View decor = activity.getWindow().getDecorView();
		// The drawer's RecyclerView binds view holders only once it is laid out, so the window is
		// measured and laid out at 480 by 800 first. A position not bound in that area gives a
		// null holder, and the tap then throws NullPointerException.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		RecyclerView list = find(decor, RecyclerView.class);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Host.settle();
	}

	public static AlertDialog dialog() {
		// The cast throws ClassCastException if the latest dialog is not an AlertDialog. The
		// method returns null when no dialog has been shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String dialogTitle() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	public static String dialogMessage() {
		return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
	}
}
