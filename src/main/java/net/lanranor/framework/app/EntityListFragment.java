/*
 * List screen with filtering. It loads the entity's categories and, for "ongoing" entities, their
 * start dates from the database, then offers a category filter in CategoryListActivity, a
 * date-picker dialog and a search box in the options menu. Chosen filters are kept in fields and
 * handed to the applyFilter, applyDates and applySearch hooks, which subclasses override. Category
 * filter results are also recorded as analytics events. Per-type flags can open either filter as
 * soon as the screen is created, but only when there is more than one choice.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.analytics.events.FilterApplyClick;
import net.lanranor.analytics.events.SearchClick;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment {
    public static final int FILTER_REQUEST_CODE = 102;

    /**
     * Labels for the date dialog: index 0 is the "all dates" entry and the remaining entries are
     * formatted start dates.
     */
    private CharSequence[] mDateList;
    protected Cursor mCursorCategories;
    /**
     * Comma-separated category ids returned by CategoryListActivity and sent back to it, so it
     * reopens with the current choice.
     */
    protected String mFilterCategoryIds = "";
    protected Boolean mFilterRecommendation = false;
    protected Boolean mFilterFavorite = false;
    protected String mSearch = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Categories must be loaded before isCategoryFilterOpen reads their count. The cursor
        // stays open until onDestroy closes it.
        mCursorCategories = getCategoriesFromBD();
        if (isCategoryFilterOpen()) {
            showFilterCategories();
        }

        mDateList = getDatesFromBD();
        if (isDateFilterOpen()) {
            showFilterDates();
        }
    }

    @Override
    public void onDestroy() {
        if (mCursorCategories != null) mCursorCategories.close();
        super.onDestroy();
    }

    protected boolean isCategoryFilterOpen() {
        // The flag name is built from the type. For example, type "talk" reads
        // talk_category_filter_open, and the filter only opens automatically when there are at
        // least two categories.
        return (ResourceManager.getFlag(mEntityType + "_category_filter_open") && (mCursorCategories.getCount() > 1));
    }

    private boolean isDateFilterOpen() {
        // The list always starts with the "all" entry, so a length above 1 means at least one real
        // date exists.
        return (ResourceManager.getFlag(mEntityType + "_date_filter_open") && (mDateList.length > 1));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();

        // Restores a query kept in mSearch after the menu is rebuilt, expanding the search view
        // but clearing its focus so the keyboard stays closed.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_entity, menu);

        ColorStateList iconColors = null;
        // setIconTintList exists only from API 26, so on older versions the icons keep their own
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            iconColors = new ColorStateList(mainTextColorStates, mainTextColors);

            menu.findItem(R.id.menu_filter).setIconTintList(iconColors);
            menu.findItem(R.id.menu_calendar).setIconTintList(iconColors);
        }

        // These reloads only happen if onCreate has not already filled the fields.
        if (mCursorCategories == null) {
            mCursorCategories = getCategoriesFromBD();
        }

        if (mCursorCategories.getCount() == 0) {
            menu.removeItem(R.id.menu_filter);
        }

        if (mDateList == null) {
            mDateList = getDatesFromBD();
        }

        // The calendar needs at least two entries, meaning the "all" entry plus one date; the
        // filter item, by contrast, only needs one category.
        if (mDateList.length < 2) {
            menu.removeItem(R.id.menu_calendar);
        }

        configureSearch(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_filter) {
            showFilterCategories();

        } else if (id == R.id.menu_calendar) {
            showFilterDates();

        }
        return true;
    }

    private void showFilterDates() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // item is the tapped index. Index 0 is "all dates" and passes timestamp 0 to applyDates.
        builder.setItems(mDateList, (dialog, item) -> {
            dialog.dismiss();
            long timestamp = 0;

            if (item != 0) {
                try {
                    // The label is parsed back with the same format used to build it in
                    // getDatesFromBD. A parse failure falls back to 0, which behaves like choosing
                    // all dates.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
                    Date date = dateFormat.parse(mDateList[item].toString());
                    timestamp = date.getTime();
                } catch (ParseException e) {
                    timestamp = 0;
                }
            }

            applyDates(timestamp);
        });

        builder.setTitle(ResourceManager.getString(R.string.menu_dates));
        builder.show();
    }

    private CharSequence[] getDatesFromBD() {
        // Only ongoing entities have dates. Every other entity gets an empty array, which removes
        // the calendar item.
        if (mEntityName.equals("ongoing")) {
            Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsDatesByType(mEntityType, "", 0);
            // The array has one slot more than the number of rows, for the leading "all" entry;
            // for example, 3 rows give 4 labels.
            mDateList = new CharSequence[cursor.getCount() + 1];

            SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

            int j = 1;
            mDateList[0] = ResourceManager.getString(R.string.filter_date_all);
            while (cursor.moveToNext()) {
                // startdate is read as seconds and multiplied into milliseconds for the formatter.
                long timestamp = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L;
                mDateList[j++] = dateFormat.format(timestamp);
            }
            cursor.close();
            return mDateList;

        } else {
            return new CharSequence[]{};
        }
    }

    protected Cursor getCategoriesFromBD() {
        return AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);
    }

    protected void configureSearch(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));
        searchView.setOnSearchClickListener(view -> AnalyticsHelperKt.recordAnalyticsEvent(new SearchClick()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardResources.hideKeyboard(getActivity());
                // Returning false keeps SearchView's default submit handling; the query was
                // already applied as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!mSearch.equals(newText)) {
                    // Each edit is normalized and applied immediately, so results follow the
                    // user's typing.
                    mSearch = StringNormalizer.normalize(newText);
                    applySearch();
                }

                return false;
            }
        });
    }

    protected void applyFilter() {
    }

    protected void applyDates(long timestamp) {
    }

    protected void applySearch() {
    }

    private void showFilterCategories() {
        Intent intent = new Intent(getActivity(), CategoryListActivity.class);
        // The current filter is sent along so the category screen opens with it already selected.
        intent.putExtra("MODE", mEntityName);
        intent.putExtra("LINK", mEntityType);
        intent.putExtra("CATEGORY_IDS", mFilterCategoryIds);
        intent.putExtra("FAVORITE_SELECTED", mFilterFavorite);
        intent.putExtra("RECOMMENDATION_SELECTED", mFilterRecommendation);
        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
            // Only these two extras are checked. A missing recommendation extra reads as false.
            if (data.hasExtra("CATEGORY_IDS") && data.hasExtra("FAVORITE_SELECTED")) {
                mFilterCategoryIds = data.getExtras().getString("CATEGORY_IDS");
                mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");
                mFilterRecommendation = data.getExtras().getBoolean("RECOMMENDATION_SELECTED");

                applyFilter();

                FilterApplyClick analyticsEvent = new FilterApplyClick()
                        .setEntity(mEntityName)
                        .setType(mEntityType)
                        .setFavorite(mFilterFavorite)
                        .setRecommended(mFilterRecommendation);

                // For example, "3,7" becomes ["3", "7"], while an empty id string gives a list
                // holding one empty string.
                List<String> categories = Arrays.asList(mFilterCategoryIds.split(","));

                analyticsEvent.setCategories(categories);

                AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);
            }
        }
    }
}
