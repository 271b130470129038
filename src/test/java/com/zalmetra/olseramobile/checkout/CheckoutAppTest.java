package com.zalmetra.olseramobile.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.ProductComboActivity;
import com.zalmetra.olseramobile.R;

import it.gmariotti.cardslib.library.view.CardGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers of the cart and checkout tests: they follow the app from its main screen to a product,
 * the cart and the checkout screens, through the views and dialogs the user would tap.
 */
public abstract class CheckoutAppTest extends AppTest {

    /**
     * From the synced main screen: the drawer's link, then (when search is given) a search on its
     * page, then the grid card with this name; returns the product or bundle screen it opens.
     */
    static Activity openCard(MainActivity main, String link, String search, final String name) {
        ListView drawer = (ListView) main.findViewById(R.id.actions);
        ListAdapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            View item = items.getView(i, null, drawer);
            if (link.equals(((TextView) item.findViewById(R.id.tvTitle)).getText().toString())) {
                drawer.performItemClick(item, i, i);
            }
        }
        settle();
        final CardGridView grid = (CardGridView) main.findViewById(R.id.grdProduct);
        if (search != null) {
            waitFor(() -> grid.getAdapter().getCount() > 0);
            main.findViewById(R.id.btnSearch).performClick();
            EditText edtSearch = (EditText) main.findViewById(R.id.edtSearch);
            edtSearch.setText(search);
            edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        waitFor(() -> card(grid, name) != null);
        card(grid, name).performClick();
        if (shadowOf(main).peekNextStartedActivity().hasExtra("productcombo")) {
            return open(ProductComboActivity.class);
        }
        return open(ProductActivity.class);
    }

    private static View card(CardGridView grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    static ProductActivity product(MainActivity main, String link, String name) {
        return (ProductActivity) openCard(main, link, null, name);
    }

    /** The bundle "Weekend Set" with its tee's size picked (0 S, 1 M) through the item's Edit. */
    static ProductComboActivity bundle(MainActivity main, int size) {
        ProductComboActivity set = (ProductComboActivity) openCard(main, "Bundles", null, "Weekend Set");
        set.findViewById(R.id.btnEdit).performClick();
        pick(set, size);
        return set;
    }

    /** Picks a variant of a one-level product (0 S, 1 M, 2 L) through its variant button. */
    static void variant(ProductActivity product, int position) {
        product.findViewById(R.id.btnVariant1).performClick();
        pick(product, position);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the action bar's cart or wishlist icon (an image button in the item's action view). */
    static void tapAction(Activity activity, int itemId) {
        View container = shadowOf(activity).getOptionsMenu().findItem(itemId).getActionView();
        find(container, ImageButton.class).performClick();
    }

    static CartActivity openCart(Activity activity) {
        tapAction(activity, R.id.action_cart);
        return open(CartActivity.class);
    }

    /** Waits until the app starts an activity (after a server answer), then starts it. */
    static <T extends Activity> T await(Class<T> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(type);
    }

    /** The shown dialog of a dialog fragment, once it shows. */
    static Dialog dialog(final FragmentActivity activity) {
        waitFor(() -> top(activity) != null);
        return top(activity).getDialog();
    }

    private static DialogFragment top(FragmentActivity activity) {
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                found = (DialogFragment) f;
            }
        }
        return found;
    }

    /** The shown dialog's texts. */
    static String shown(FragmentActivity activity) {
        return texts(dialog(activity).getWindow().getDecorView());
    }

    /** Taps the shown dialog's button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    static void button(FragmentActivity activity, int which) {
        ((AlertDialog) dialog(activity)).getButton(which).performClick();
        settle();
    }

    /** The shown dialog's list (a list dialog, or a custom one holding a list). */
    private static ListView list(FragmentActivity activity) {
        return (ListView) find(dialog(activity).getWindow().getDecorView(), ListView.class);
    }

    /** The texts of the shown dialog's list rows, joined by "|". */
    static String items(FragmentActivity activity) {
        ListView list = list(activity);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Taps the shown dialog's list row at this position. */
    static void pick(FragmentActivity activity, int position) {
        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static View find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(view, type, 0, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views with this id under the activity's content, in order. */
    static List<View> all(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, id, found);
        return found;
    }

    private static void collect(View view, Class<?> type, int id, List<View> found) {
        if (type != null ? type.isInstance(view) : view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, id, found);
            }
        }
    }

    /** The shown, non-empty texts under the view (fields left out), joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static String texts(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }

    /** Whether the activity's window shows this text (AppMsg puts its messages there). */
    static boolean shows(Activity activity, String text) {
        return ("|" + texts(activity.getWindow().getDecorView()) + "|").contains("|" + text + "|");
    }

    /** Waits, letting queued messages run their time, until this message shows; then lets it go. */
    static void message(final Activity activity, final String text) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return shows(activity, text);
        });
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** The server's seed entry of this kind ("products", "variants" of a product, ...) and id. */
    static JsonObject entry(JsonObject parent, String kind, long id) {
        for (JsonElement e : parent.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + kind + " " + id);
    }
}
