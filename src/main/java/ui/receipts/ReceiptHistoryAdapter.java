/*
 * Shows receipt history entries, each row giving the date and a two-decimal price after the
 * currency label from R.string.nis. Tapping a row's link area plays a fade-in on it and passes the
 * receipt's id, not its list position, to ReceiptClickListener.
 */
package ui.receipts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.entities.ReceiptHistory;
import com.priberia.buzz_car.prod.R;

import java.util.List;
import java.util.Locale;

import app.util2.AnimationUtil;
import app.util2.TextHelper;

public class ReceiptHistoryAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Raw list; every element must be a ReceiptHistory, or binding fails with ClassCastException.
     */
    public List items;
    public ReceiptClickListener listener;

    public interface ReceiptClickListener{
        /**
         * Receives a receipt id from bindClickListener, not a row index.
         */
        void onItemClick(int i);
    }

    public ReceiptHistoryAdapter(Context context, List<ReceiptHistory> items,
                                 ReceiptClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_invoice, viewGroup, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ReceiptHistory receiptHistory = (ReceiptHistory)items.get(i);
        ReceiptViewHolder receiptViewHolder = (ReceiptViewHolder) viewHolder;
        receiptViewHolder.getDateView().setText(receiptHistory.getDate());

        String nis = context.getResources().getString(R.string.nis);
        // The price must parse as a float: "12.5" becomes "12.50", or "12,50" in a locale with a
        // decimal comma, and non-numeric text throws NumberFormatException.
        String price = String.format(Locale.getDefault(), "%.2f",
                Float.parseFloat(receiptHistory.getPrice()));
        receiptViewHolder.getPriceView().setText(TextHelper.concatWithSizes(nis, price, 0.5f, 3,
                false));

        bindClickListener(receiptViewHolder.linkLayout, receiptHistory.getReceiptId());

    }

    public void bindClickListener(View view, final int i){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade runs on the clicked view before the listener is told, and it still runs
                // when listener is null.
                AnimationUtil.fadeIn(view, context);
                if (listener != null) {
                    listener.onItemClick(i);
                }
            }
        });
    }

    public static class ReceiptViewHolder extends RecyclerView.ViewHolder {

        /**
         * Same view as the inherited itemView, stored again in a field of the same name.
         */
        public View itemView;
        public TextView dateView;
        public TextView priceView;

        public ConstraintLayout linkLayout;

        public ReceiptViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dateView = itemView.findViewById(R.id.tv_date);
            priceView = this.itemView.findViewById(R.id.tv_price);
            linkLayout = this.itemView.findViewById(R.id.ConstraintLayout_link);
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getPriceView() {
            return priceView;
        }
    }
}
