// Stand-in for the floating search view library (not served): a search box with a navigation
// icon, an editable text, a menu shown as action views (the menu resource named by the layout's
// fsv_menu attribute) and a list of suggestions below it showing the RecyclerView adapter it is
// given. The suggestions show while the view is activated.
package com.mypopsy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds a vertical layout: a bar of icon, single-line text and an ActionMenuView filled from the
 * fsv_menu attribute's menu resource, then a suggestions RecyclerView shown only while activated.
 * Clicking the icon toggles activation until setOnIconClickListener replaces that handler;
 * focusing the text activates, and deactivating hides suggestions and clears text focus. Menu
 * children that are ActionMenuItemViews get their item's id as view id.
 */
public class FloatingSearchView extends LinearLayout {
    private final ImageView icon;
    private final EditText text;
    private final ActionMenuView menuView;
    private final RecyclerView suggestions;

    public interface OnIconClickListener {
        void onNavigationClick();
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        text = new EditText(context);
        text.setSingleLine(true);
        text.setHint(android.R.string.search_go);
        menuView = new ActionMenuView(context);
        bar.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        bar.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestions = new RecyclerView(context);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setVisibility(GONE);
        addView(suggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int menuAttr = context.getResources().getIdentifier("fsv_menu", "attr", context.getPackageName());
        if (attrs != null && menuAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
            int menuRes = a.getResourceId(0, 0);
            a.recycle();
            if (menuRes != 0) {
                new SupportMenuInflater(context).inflate(menuRes, menuView.getMenu());
            }
        }
        // each action view answers to its item's id, as menu action views do
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child instanceof ActionMenuItemView) {
                child.setId(((ActionMenuItemView) child).getItemData().getItemId());
            }
        }
        icon.setOnClickListener(v -> setActivated(!isActivated()));
        text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setActivated(true);
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        suggestions.setAdapter(adapter);
    }

    public void setOnIconClickListener(final OnIconClickListener listener) {
        icon.setOnClickListener(v -> listener.onNavigationClick());
    }

    public void setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener listener) {
        menuView.setOnMenuItemClickListener(listener);
    }

    public Menu getMenu() {
        return menuView.getMenu();
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        text.addTextChangedListener(watcher);
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }

    public Editable getText() {
        return text.getText();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        suggestions.setVisibility(activated ? VISIBLE : GONE);
        if (!activated) {
            text.clearFocus();
        }
    }
}
