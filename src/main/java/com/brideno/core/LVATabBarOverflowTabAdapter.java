/*
 * Builds the rows of the "More" list in code, each a horizontal row with an icon and a single-line
 * name, for the main tabs that do not fit on the bottom bar. getCount, getItem and getItemId all
 * offset the list position by firstOverflowTabIndex(), so row p is main tab cap - 1 + p, and that
 * same index keys the app properties used as fallbacks. Row views are recycled through a RowHolder
 * kept in each row's tag.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the "More" list: the main tabs that do not fit on the bottom bar. With a cap of 5 the
 * bar shows main tabs 0-3 and the More tab, so row 0 is main tab 4; the rows line up with
 * TabLayoutNavigator.fragments[cap + row].
 */
public class LVATabBarOverflowTabAdapter extends BaseAdapter {

    private final Context context;

    public LVATabBarOverflowTabAdapter(Context context) {
        this.context = context;
    }

    /**
     * The bar keeps its last slot for the More tab, so the overflow starts one before the cap.
     * With a cap of 5 this returns 4.
     */
    private static int firstOverflowTabIndex() {
        return LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1;
    }

    @Override
    public int getCount() {
        // A null tab list counts as no tabs, which gives no rows.
        int tabs = LVATabUtilities.mainTabs == null ? 0 : LVATabUtilities.mainTabs.size();
        // When every tab fits, for example 5 tabs with a cap of 5, the bar has no More tab and the
        // list is empty. With 7 tabs and a cap of 5 the count is 7 - 4 = 3, for main tabs 4, 5 and
        // 6.
        if (tabs <= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            return 0;
        }
        return tabs - firstOverflowTabIndex();
    }

    @Override
    public Tab getItem(int position) {
        // Expects a non-null mainTabs and a position below getCount(), which is the range the list
        // asks for.
        return LVATabUtilities.mainTabs.get(firstOverflowTabIndex() + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the main-tab index, so it does not change as the list scrolls.
        return firstOverflowTabIndex() + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Views are only built when there is no recycled row to reuse; everything is created in
        // code, with no layout inflation.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = LVATabUtilities.dpToPx(14);
            row.setPadding(0, padding, 0, padding);

            holder = new RowHolder();
            holder.icon = new ImageView(context);
            int iconSize = LVATabUtilities.dpToPx(24);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.rightMargin = LVATabUtilities.dpToPx(16);
            row.addView(holder.icon, iconParams);

            holder.name = new TextView(context);
            holder.name.setTextColor(Color.parseColor("#1E1E1E"));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            holder.name.setTypeface(LVATabUtilities.latoRegular);
            holder.name.setSingleLine(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 lets the name fill the rest of the row and be cut off with
            // an ellipsis at the end.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // The holder is kept in the tag so that a recycled row hands back the same icon and
            // name views.
            row.setTag(holder);
            convertView = row;
        } else {
            // Any recycled view is a row built above, so its tag always holds a RowHolder.
            holder = (RowHolder) convertView.getTag();
        }

        int tabIndex = firstOverflowTabIndex() + position;
        Tab tab = getItem(position);
        String name = tab.getName();
        // An empty tab name falls back to the property Tab{i}Name, where i is the main-tab index.
        // With a cap of 5, row 1 reads Tab5Name.
        if (TextUtils.isEmpty(name)) {
            name = LVATabUtilities.getAppProperty("Tab" + tabIndex + "Name");
        }
        holder.name.setText(name);

        // Same icon as the tab would have on the bar: the drawable named by Tab{i}Image.
        int iconId = 0;
        String image = LVATabUtilities.getAppProperty("Tab" + tabIndex + "Image");
        String showImages = LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid");
        // The icon shows only when Tab{i}Image is set and ShowTabImagesOnAndroid is either unset
        // or exactly "True". Any other value, such as "False", hides it.
        if (!TextUtils.isEmpty(image) && (TextUtils.isEmpty(showImages) || showImages.equals("True"))) {
            // The drawable is found by the file name without its extension, so "home.png" looks up
            // "home". getIdentifier gives 0 when there is no such drawable.
            iconId = context.getResources().getIdentifier(image.split("\\.")[0], "drawable", context.getPackageName());
        }
        if (iconId != 0) {
            holder.icon.setImageResource(iconId);
            holder.icon.setColorFilter(Color.parseColor("#999999"));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // The image and the visibility are both cleared because a recycled row may still hold
            // another tab's icon.
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class RowHolder {
        ImageView icon;
        TextView name;
    }
}
