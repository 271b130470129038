package com.zalmetra.olseramobile.browse;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the browse tests: the drawer, the card grids, the list dialogs and the texts a
 * screen shows.
 */
abstract class BrowseTest extends AppTest {

    /** Taps the drawer item with this title and lets the content it opens load. */
    static Fragment drawer(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.actions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) item.findViewById(R.id.tvTitle)).getText().toString())) {
                list.performItemClick(item, i, i);
                return content(main);
            }
        }
        fail("no drawer item " + title);
        return null;
    }

    /** The content page that the main screen shows, once its first load has finished. */
    static Fragment content(MainActivity main) {
        settle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content);
        loaded(page.getView());
        return page;
    }

    /** Waits until the page's card grid has its pages (a next page loads when the grid is laid out). */
    static void loaded(View page) {
        final SwipyRefreshLayout refresh = page == null ? null : (SwipyRefreshLayout) page.findViewById(R.id.swipyrefreshlayout);
        if (refresh == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            settle();
            waitFor(() -> !refresh.isRefreshing());
        }
    }

    /** Pulls a page's list down, as a swipe does, and lets it load again. */
    static void refresh(View page) {
        pullToRefresh(page);
        loaded(page);
    }

    /** A product list page: its title and its cards. */
    static String products(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.tvTitle)).getText() + " " + cards(page.getView(), R.id.grdProduct);
    }

    /** Each card of a grid as "name|price|discount|[sold out]", as far as it shows them. */
    static List<String> cards(View page, int gridId) {
        GridView grid = (GridView) page.findViewById(gridId);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cards.add(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return cards;
    }

    /** Taps card i of a grid. */
    static void tapCard(View page, int gridId, int i) {
        GridView grid = (GridView) page.findViewById(gridId);
        grid.getAdapter().getView(i, null, grid).performClick();
        settle();
    }

    /** The shown texts of a view tree, joined by "|", with "[sold out]" for a shown sold-out mark. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.imgSoldOut) {
            sb.append("|[sold out]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** What an activity's window shows. */
    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The list dialog the screen shows: its items joined by "|". */
    static String dialogItems(FragmentActivity activity) {
        AlertDialog dialog = dialog(activity);
        ListView list = dialog.getListView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(list.getAdapter().getItem(i));
        }
        return sb.toString();
    }

    /** Chooses item i of the list dialog the screen shows, as a tap on it does. */
    static void choose(FragmentActivity activity, int i) {
        ListView list = dialog(activity).getListView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    private static AlertDialog dialog(FragmentActivity activity) {
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        fail("no list dialog shown");
        return null;
    }
}
