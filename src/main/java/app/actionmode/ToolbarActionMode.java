/*
 * Adapts an ActionBarContextView to the AppCompat ActionMode API. Title, subtitle and custom view
 * calls go straight to the view, while a MenuBuilder created here holds the mode's items. The menu
 * reports selections and mode changes back to this object, which forwards them to the supplied
 * ActionMode.Callback as item clicks and prepare calls. finish notifies the callback at most once.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {
    public Context context;
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public MenuBuilder menu;
    public boolean finished;
    public WeakReference customViewRef;
    public boolean titleOptional;

    public ToolbarActionMode(
            Context context, ActionBarContextView contextView,
            ActionMode.Callback callback, boolean titleOptional) {

        this.context = context;
        this.contextView = contextView;
        this.callback = callback;

        // The menu is built on the context view's context. Items added without their own
        // show-as-action flag get the value 1.
        this.menu = new MenuBuilder(contextView.getContext())
                .setDefaultShowAsAction(1);
        // Registering this object routes onMenuItemSelected and onMenuModeChange below back to the
        // callback.
        this.menu.setCallback(this);
        this.titleOptional = titleOptional;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // Re-runs onPrepareActionMode so the callback can update the menu before the overflow menu
        // is shown.
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        // The flag is never reset, so onDestroyActionMode reaches the callback at most once per
        // instance, however often finish is called.
        if (!this.finished) {
            this.finished = true;
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        // Only a weak reference is held, so this returns null when no custom view is set or the
        // view has been garbage collected.
        return this.customViewRef != null ? (View) this.customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, bound to the context view's context.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        // Reads the view's flag rather than the titleOptional field passed to the constructor.
        return this.contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int i) {
        // Resource ids are resolved with the context passed to the constructor, not the context
        // view's.
        this.setSubtitle(this.context.getString(i));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int i) {
        this.setTitle(this.context.getString(i));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Updates both the ActionMode hint and the view's own flag, which keeps isTitleOptional
        // (it reads the view) in step.
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }
}
