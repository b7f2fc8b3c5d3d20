/*
 * Binds a list of PriceOption rows into a navigation drawer RecyclerView, using each item's
 * resource ids for the text, subtitle and icon. onCreateViewHolder inflates the row layout and
 * rebuilds the excludedTitles set that handleItemClick later reads, so clicks rely on at least one
 * holder having been created. Binding attaches click handlers to the icon and text. These call the
 * listener with the item's title string and the hosting activity's intent. Active items get a
 * separate view type and extra styling in styleItem.
 */
package app.drawer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AnimationUtil;
import app.util2.TextHelper;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.PriceOption;
import com.priberia.buzz_car.prod.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawerAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Holds the localized strings for the language and terms entries, compared against each
     * clicked row's label. It stays null until the first onCreateViewHolder call.
     */
    public Set<String> excludedTitles;
    public NavigationListener listener;
    public List<PriceOption> items;

    public DrawerAdapter(
            Context context,
            List<PriceOption> items,
            NavigationListener listener
    ) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void logDebug(String msg) {
        // Writes only when MyApp.isDebug is set, tagged with the runtime class's simple name.
        if (MyApp.isDebug) Log.i(this.getClass().getSimpleName(), "Share Log -> " + msg);
    }

    public void handleItemClick(final DrawerViewHolder holder,
                                final String title, final int position) {
        logDebug("drawer item position: " + position);
        // The position was captured when the row was bound, so this reads whatever item sits at
        // that index at click time.
        final PriceOption item = items.get(position);
        // Only the language and terms items animate the row container
        if (excludedTitles.contains(this.context.getString(item.getPrice()))) {
            AnimationUtil.fadeIn(holder.container, this.context);
        }
        if (this.listener != null)
            this.listener.onNavigate(title, ((BaseActivity) this.context).getIntent());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // styleItem is never undone, so rows it styles get their own type and are not reused for others.
        return this.items.get(position).isActive() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final PriceOption item = this.items.get(position);

        final String title = item.getTitle();
        // getDuration is used as a drawable resource id for the row icon.
        final int icon = item.getDuration();

        final DrawerViewHolder viewHolder = (DrawerViewHolder) holder;

        // getPrice is a string resource id. setText(int) resolves it, and the content description
        // joins the localized navigation label with that text.
        viewHolder.title.setText(item.getPrice());

        viewHolder.title.setContentDescription(this.context.getString(R.string.desc_navigation_item) + " " + this.context.getString(item.getPrice()));
        viewHolder.icon.setImageResource(icon);

        // A quantity of 0 means no subtitle; otherwise it is a string resource id shown in the
        // subtitle view. The else branch hides the view again because holders are recycled between
        // rows.
        if (item.getQuantity() != 0) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(item.getQuantity());
            viewHolder.subtitle.setContentDescription(this.context.getString(R.string.desc_navigation_item) + " " + this.context.getString(item.getQuantity()));
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled holder never keeps the previous
        // row's position.
        this.setItemClickListeners(viewHolder, title, position);

        if (item.isActive())
            styleItem(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
        // Rebuilt on each holder creation from the adapter's context, so the strings match
        // getString(item.getPrice()) in handleItemClick.
        this.excludedTitles = new HashSet<>(
                Arrays.asList(
                        this.context.getString(R.string.item_language1),
                        this.context.getString(R.string.item_terms)
                ));
        return new DrawerViewHolder(view);
    }

    public void setItemClickListeners(final DrawerViewHolder holder,
                                      final String title, final int position) {
        holder.icon.setOnClickListener(v -> handleItemClick(holder, title, position));
        holder.title.setOnClickListener(v -> handleItemClick(holder, title, position));
    }

    public void styleItem(final DrawerViewHolder holder) {

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.icon.getLayoutParams();

        // The margin is in raw pixels and the text size set below is in sp.
        params.setMarginStart(180);
        holder.icon.setLayoutParams(params);
        holder.title.setTextSize(14);
        TextHelper.applyFbBoldFontToTree(this.context, holder.title);
        holder.title.setPaddingRelative(0, 0, 0, 0);
        // Compares the displayed text with the language label, so among active rows only that one
        // is tinted orange.
        if (holder.title.getText().equals(this.context.getString(R.string.item_language1)))
            holder.title.setTextColor(this.context.getResources().getColor(R.color.app_orange));
    }

    /**
     * Holds a row's views, looked up once per inflated layout so binds need no repeated
     * findViewById calls.
     */
    public static class DrawerViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView icon;
        public TextView subtitle;
        public TextView title;
        public ConstraintLayout container;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = itemView.findViewById(R.id.img_icon);
            this.subtitle = this.itemView.findViewById(R.id.tv_title);
            this.title = this.itemView.findViewById(R.id.tv_text);
            this.container = this.itemView.findViewById(R.id.adapter);
        }
    }

}
