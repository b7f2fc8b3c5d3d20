/*
 * Shows a list of Drawable images, one per item_car row, with Glide loading each drawable into the
 * row's ImageView on every bind.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priberia.buzz_car.prod.R;

import java.util.List;

public class CarImageAdapter extends RecyclerView.Adapter<CarImageAdapter.CarViewHolder>{

    public Context context;
    public List<Drawable> images;

    public CarImageAdapter(Context context, List<Drawable> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates with the adapter's stored context, while the holder receives the parent's
        // context, which its constructor does not keep.
        View view = LayoutInflater.from(context).inflate(R.layout.item_car, parent, false);
        return new CarViewHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(CarViewHolder carViewHolder, int i) {
        bindImage(carViewHolder, i);
    }

    public void bindImage(CarViewHolder carViewHolder, int i){
        // Each bind starts a new Glide load into the same ImageView, which replaces any earlier
        // load on a recycled row.
        Glide.with(context).load(images.get(i)).into(carViewHolder.imageView);
    }

    public static class CarViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public CarViewHolder(Context context, View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.car_iv);
        }
    }
}
