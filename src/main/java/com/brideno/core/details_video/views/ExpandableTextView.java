package com.brideno.core.details_video.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.regex.Pattern;

/**
 * A TextView that shows the first few lines of its text, ending in an ellipsis, until expanded.
 * A toggle button given to it is shown only when the text is longer than those lines.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_MAX_LINES = 3;
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    private boolean expanded = false;
    private ImageView toggleButton;

    public ExpandableTextView(Context context) {
        super(context);
        applyState();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyState();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyState();
    }

    public void setToggleButton(ImageView toggleButton) {
        this.toggleButton = toggleButton;
        requestLayout();
    }

    /**
     * Sets the whole text; it is shown collapsed or expanded as the view currently is. Text with
     * HTML tags (a video's description) is shown as the styled text it marks up.
     */
    public void setCharSequence(CharSequence text) {
        if (text instanceof String && HTML_TAG.matcher(text).find()) {
            CharSequence styled = Html.fromHtml((String) text);
            int end = styled.length();
            while (end > 0 && Character.isWhitespace(styled.charAt(end - 1))) {
                end--;
            }
            text = styled.subSequence(0, end);
        }
        setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        applyState();
    }

    public void collapse() {
        expanded = false;
        applyState();
    }

    private void applyState() {
        if (expanded) {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(COLLAPSED_MAX_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * The line count is known only after layout, so the toggle button is set after each layout,
     * which also follows the caller's own set-up code.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateToggleButton();
    }

    private void updateToggleButton() {
        if (toggleButton == null || getLayout() == null) {
            return;
        }
        int lines = getLayout().getLineCount();
        boolean longerThanCollapsed = lines > COLLAPSED_MAX_LINES
                || (lines > 0 && getLayout().getEllipsisCount(lines - 1) > 0);
        int visibility = longerThanCollapsed ? View.VISIBLE : View.GONE;
        if (toggleButton.getVisibility() != visibility) {
            toggleButton.setVisibility(visibility);
        }
    }
}
