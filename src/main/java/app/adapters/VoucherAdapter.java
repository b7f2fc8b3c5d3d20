/*
 * Shows a list of Voucher items as tappable cards, each with a summary, a name, up to two term
 * lines and two buttons that open a terms popup. A tap marks only the tapped voucher as selected,
 * rebinds every row and reports the id. Binding also reports the id of a row drawn as selected, so
 * the listener hears about selections from both paths. The parent saved in onCreateViewHolder
 * supplies the context for binding and is the view that showTermsPopup scrolls.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.dialogs.VoucherTermsDialog;
import app.util2.AppUtil;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

	public List vouchers;
	/**
	 * selectable dims rows to 30% opacity when false, fixed stops selection from being highlighted
	 * or reported, and exclusive, taken from the deleteExisting argument, disables rows that are
	 * not mandatory and ignores taps.
	 */
	public boolean selectable, fixed, exclusive;
	public OnVoucherSelectedListener listener;
	public ViewGroup parent;

	public VoucherAdapter(List vouchers, boolean selectable, boolean fixed, boolean deleteExisting, OnVoucherSelectedListener listener) {
		this.vouchers = vouchers;
		this.selectable = selectable;
		this.fixed = fixed;
		this.exclusive = deleteExisting;
		this.listener = listener;
	}

	public class VoucherViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView, subtitleView, instructionsButton, termsButton;
		public ConstraintLayout root;
		public LinearLayout termsContainer;

		public VoucherViewHolder(View v) {
			super(v);
			root = v.findViewById(R.id.voucher_root);
			titleView = v.findViewById(R.id.voucher_item_title);
			subtitleView = v.findViewById(R.id.voucher_item_subtitle);
			termsContainer = v.findViewById(R.id.terms_root);
			instructionsButton = v.findViewById(R.id.voucher_item_instructions);
			termsButton = v.findViewById(R.id.voucher_item_terms);
		}
	}

	public interface OnVoucherSelectedListener {
		void onVoucherSelected(String voucherId);
	}

	@Override
	public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Saved because bindVoucher and showTermsPopup have no parent of their own; binding always
		// follows at least one creation, so it is set by then.
		this.parent = parent;
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_item, parent, false);
		return new VoucherViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return vouchers.size();
	}

	@Override
	public void onBindViewHolder(final VoucherViewHolder holder, int position) {
		bindVoucher(holder, position);
	}

	public void bindVoucher(final VoucherViewHolder holder, int position) {
		Context ctx = parent.getContext();
		final Voucher voucher = (Voucher) vouchers.get(position);
		// A mandatory voucher counts as selected here, but the orange border and the bind-time
		// report also require isSelected itself, so a mandatory voucher that is not selected only
		// gets the orange term dots.
		boolean isSelected = voucher.isSelected() || voucher.isMandatoryRedeem();
		boolean selected = isSelected && selectable && !fixed;
		// A single selectable voucher is always highlighted
		if (!fixed && selectable && vouchers.size() == 1)
			selected = true;

		holder.itemView.setEnabled(!(exclusive && !voucher.isMandatoryRedeem()));
		holder.titleView.setText(voucher.getSummary(ctx));
		holder.subtitleView.setText(voucher.getName());
		holder.root.setAlpha(selectable ? 1f : 0.3f);
		holder.termsButton.setVisibility(voucher.isValueVoucher() ? View.INVISIBLE : View.VISIBLE);

		holder.root.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(ctx,
				selected && voucher.isSelected() ? R.drawable.orange_border : R.drawable.black_border));

		// Runs on every bind, including the rebinds from notifyDataSetChanged below, so one tap
		// can report the same id both from the click handler and from this line.
		if (!fixed && selected && voucher.isSelected() && listener != null)
			listener.onVoucherSelected(voucher.getId());

		List terms = voucher.getTerms(ctx);
		if (terms != null) {
			holder.termsContainer.removeAllViews();
			// Shows at most the first two terms: with three terms, i stops at 2.
			for (int i = 0; i < 2 && i < terms.size(); i++) {
				View item = LayoutInflater.from(ctx).inflate(R.layout.voucher_terms_item, parent, false);
				ViewCompat.setBackgroundTintList(item.findViewById(R.id.voucher_terms_dot),
						androidx.core.content.ContextCompat.getColorStateList(ctx, selected ? R.color.app_orange : R.color.gray7));
				TextView text = item.findViewById(R.id.voucher_terms_value);
				text.setText((CharSequence) terms.get(i));
				holder.termsContainer.addView(item, holder.termsContainer.getChildCount());
			}
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When exclusive, taps change nothing. Otherwise every voucher's flag is rewritten
				// so that exactly the ones whose id equals the tapped id are selected, and then
				// all rows are redrawn.
				if (!exclusive) {
					for (Voucher item : (List<Voucher>) vouchers)
						item.setSelected(item.getId().equals(voucher.getId()));
					notifyDataSetChanged();
					if (!fixed && listener != null)
						listener.onVoucherSelected(voucher.getId());
				}
			}
		});

		holder.instructionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTermsPopup(ctx, v, voucher, false, true);
			}
		});
		holder.termsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTermsPopup(ctx, v, voucher, true, true);
			}
		});
	}

	/**
	 * details chooses price details for the terms button or instructions for the instructions
	 * button, and the dialog is placed 30 pixels below the top of the tapped view.
	 */
	public void showTermsPopup(final Context ctx, View v, final Voucher voucher, final boolean details, boolean allowAdjustment) {
		final int[] location = new int[2];
		v.getLocationOnScreen(location);
		final List terms = details ? voucher.getPriceDetails(ctx) : voucher.getInstructions(ctx);
		final VoucherTermsDialog dialog = new VoucherTermsDialog(ctx, terms, details, location[1] + 30);
		dialog.show();
		// If the popup runs past the bottom of the screen, scroll the list up and reopen it
		new Handler().post(new Runnable() {
			public void run() {
				// Read in a posted task rather than right after show so that the dialog has had a
				// chance to lay out and report a real height.
				int popupHeight = dialog.findViewById(R.id.ConstraintLayout).getHeight();
				int screenHeight = AppUtil.getScreenHeight(ctx);
				int y = location[1];
				// For example, y = 1800, height 400 and screen 2000 scroll the list by 200 and
				// reopen. The reopened call passes false, so it measures the new position but
				// never scrolls again, which ends the recursion.
				if (allowAdjustment && y + popupHeight > screenHeight) {
					parent.scrollBy(0, y + popupHeight - screenHeight);
					dialog.dismiss();
					showTermsPopup(ctx, v, voucher, details, false);
				}
			}
		});
	}
}
