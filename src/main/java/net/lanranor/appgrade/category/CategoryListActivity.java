/*
 * Builds the check boxes once in onCreate: favourites and recommended first, then one per category
 * from the database, each pre-checked from the incoming extras. The apply button turns the checked
 * state back into the same extras and finishes with RESULT_OK. mCategoryBoxes and mCategoryIds are
 * filled together, so index i in one list belongs to index i in the other.
 */
package net.lanranor.appgrade.category;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The category filter of a list (extras MODE and LINK: its entity and type): a check box per
 * category, plus favourites and recommended; applying returns CATEGORY_IDS (comma-separated),
 * FAVORITE_SELECTED and RECOMMENDATION_SELECTED.
 */
public class CategoryListActivity extends AppCompatActivity {
    /**
     * Parallel to mCategoryIds; apply depends on both lists having the same order and length.
     */
    private final List<CheckBox> mCategoryBoxes = new ArrayList<>();
    private final List<Long> mCategoryIds = new ArrayList<>();
    private CheckBox mFavorite, mRecommendation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that it takes effect. White main text chooses
        // Theme_Lanranor, and any other colour chooses Theme_LanranorLight.
        setTheme(ResourceManager.getColor(R.color.main_text_color) == Color.WHITE ? R.style.Theme_Lanranor : R.style.Theme_LanranorLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Intent intent = getIntent();
        // Example: "3,12" gives ["3", "12"]. A missing extra becomes the string "null", which
        // matches no id, so no category starts checked.
        List<String> chosen = Arrays.asList(String.valueOf(intent.getStringExtra("CATEGORY_IDS")).split(","));
        LinearLayout list = findViewById(R.id.category_list);

        mFavorite = addBox(list, ResourceManager.getString(R.string.favorite_filter), intent.getBooleanExtra("FAVORITE_SELECTED", false));
        mRecommendation = addBox(list, ResourceManager.getString(R.string.recommendation_tag), intent.getBooleanExtra("RECOMMENDATION_SELECTED", false));
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntity(intent.getStringExtra("MODE"), intent.getStringExtra("LINK"))) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                mCategoryIds.add(id);
                // Ids are compared as strings, so "12" matches id 12 but "012" does not.
                mCategoryBoxes.add(addBox(list, cursor.getString(cursor.getColumnIndexOrThrow("name")), chosen.contains(String.valueOf(id))));
            }
        }
        findViewById(R.id.category_apply).setOnClickListener(view -> apply());
    }

    private CheckBox addBox(LinearLayout list, String text, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setChecked(checked);
        list.addView(box);
        return box;
    }

    private void apply() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mCategoryBoxes.size(); i++) {
            if (mCategoryBoxes.get(i).isChecked()) ids.add(String.valueOf(mCategoryIds.get(i)));
        }
        Intent result = new Intent();
        // Example: boxes for ids 3, 5 and 12, with the first and last checked, give "3,12". With
        // none checked, the result is an empty string.
        result.putExtra("CATEGORY_IDS", TextUtils.join(",", ids));
        result.putExtra("FAVORITE_SELECTED", mFavorite.isChecked());
        result.putExtra("RECOMMENDATION_SELECTED", mRecommendation.isChecked());
        setResult(RESULT_OK, result);
        finish();
    }
}
