/*
 * Shows additional drivers as rows built from add_driver_item, where row 0 is set apart with a
 * white avatar and no status mark or divider. Each bind reads the driver at the holder's adapter
 * position. It then wires two click handlers that report that index through DriverActionListener:
 * one deletes drivers not in agreement, and one selects any row.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.prod.R;

import java.util.List;

public class AdditionalDriverAdapter extends RecyclerView.Adapter<AdditionalDriverAdapter.DriverViewHolder> {

    public Context context;
    public List<AdditionalDriver> drivers;
    /**
     * May be null; both click handlers check it before calling.
     */
    public DriverActionListener listener;

    public AdditionalDriverAdapter(Context context, List<AdditionalDriver> drivers, DriverActionListener listener) {
        this.context = context;
        this.drivers = drivers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.add_driver_item, parent, false);
        DriverViewHolder vh = new DriverViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull DriverViewHolder holder, int position) {
        bindDriver(holder, position);
    }

    public void bindDriver(DriverViewHolder holder, int position){
        // Uses the holder's adapter position rather than the position argument, and both click
        // handlers capture this value at bind time.
        final int pos = holder.getAdapterPosition();
        Resources r = this.context.getResources();
        holder.getAvatarView().setImageResource(pos == 0 ? R.drawable.add_driver_white :
                R.drawable.add_driver_transparent);
        holder.getNameView().setText(String.format("%s %s", this.drivers.get(pos).getFirstName(),
                this.drivers.get(pos).getLastName()));
        // Drivers in agreement show a green check mark; others show a black "X" that doubles as
        // their delete control.
        holder.getStatusView().setText(this.drivers.get(pos).isInAgreement() ? "\u2713" : "X");
        holder.getStatusView().setTextColor(r.getColor(this.drivers.get(pos).isInAgreement() ?
                R.color.green : R.color.black));
        // On row 0 the status mark and divider are GONE, so they take no layout space.
        holder.getStatusView().setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        holder.getDividerView().setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        if(!this.drivers.get(pos).isInAgreement()){
            holder.getStatusView().setContentDescription(context.getString(R.string.desc_delete));
        }

        holder.getStatusView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Tapping a check mark does nothing; only drivers not in agreement reach
                    // onDriverDelete.
                    if(!drivers.get(pos).isInAgreement()){
                        listener.onDriverDelete(pos);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // Any row, row 0 included, reports its index here.
                    listener.onDriverSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.drivers.size();
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder{
        public ImageView avatarView;
        public TextView nameView;
        public TextView statusView;
        public View dividerView;

        public DriverViewHolder(View view){
            super(view);
            this.avatarView = view.findViewById(R.id.addDriver_avatar);
            this.nameView = view.findViewById(R.id.addDriver_name);
            this.statusView = view.findViewById(R.id.addDriver_status_sign);
            this.dividerView = view.findViewById(R.id.addDriver_divider);
        }

        public ImageView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getStatusView() {
            return statusView;
        }

        public View getDividerView() {
            return dividerView;
        }
    }

    /**
     * Both methods receive the row index captured at bind time, which is also the driver's index
     * in drivers.
     */
    public interface DriverActionListener{
        void onDriverDelete(int i);
        void onDriverSelected(int i);
    }
}
