/*
 * Lists contacts from a name-to-phone map, one row per key, each with a coloured initial badge,
 * the name and a checkbox labelled with the phone number. Check states are kept by name in
 * checkedStates, so they survive view recycling. A row click clears every visible checkbox and
 * that map, checks only the clicked row, and reports its name and phone to the listener with toAdd
 * always true.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.prod.R;

import java.util.HashMap;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    public final Context context;
    public Map<String, String> contacts = new HashMap<>();
    public final OnContactSelectedListener selectionListener;
    public final Map<String, Boolean> checkedStates = new HashMap<>();
    /**
     * Stays 1 when the constructor's string can't be parsed as an int, null included.
     */
    public int maxSelection = 1;
    public final int[] avatarColors = {
            R.color.contacts_purple,
            R.color.contacts_red,
            R.color.contacts_blue,
            R.color.contacts_green
    };

    public ContactsAdapter(Context context, Map<String, String> contacts, String maxSelection,
                           OnContactSelectedListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.selectionListener = listener;
        try {
            this.maxSelection = Integer.parseInt(maxSelection);
        }catch (Exception ex){
            ex.getStackTrace();
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,
                parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        bindContact(holder, position);
    }

    public void setContacts(Map<String, String> contacts) {
        this.contacts = contacts;
        // Replaces the map and rebinds every row; entries already in checkedStates are kept, keyed
        // by name.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null map counts as empty instead of throwing.
        return contacts != null ? contacts.size() : 0;
    }

    public void bindContact(final ContactViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // Rebuilds the key array on each bind and picks by position, so row order is the key
        // iteration order of whatever Map was passed in.
        final String contactName = contacts.keySet().toArray()[pos].toString();

        holder.getDotView().setBackgroundTintList(ContextCompat.getColorStateList(context,
                avatarColors[pos % avatarColors.length]));
        // Names must be non-empty, or substring throws.
        holder.getDotView().setText(contactName.substring(0, 1));
        holder.getNameView().setText(contactName);
        holder.getCheckBox().setText(contacts.get(contactName));
        // A name never clicked has no entry, so the null lookup shows unchecked.
        holder.getCheckBox().setChecked(checkedStates.get(contactName) == null ? false :
                checkedStates.get(contactName));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only one contact is checked at a time
                final RecyclerView container = (RecyclerView) view.getParent();
                // Only attached child rows are unchecked here; off-screen rows take their state
                // from checkedStates when rebound, and the next two lines reset that map to this
                // one name.
                for (int i = 0; i < container.getChildCount(); i++) {
                    CheckBox cb = container.getChildAt(i).findViewById(R.id.contact_item_phone_cb);
                    cb.setChecked(false);
                }
                checkedStates.clear();
                checkedStates.put(contactName, true);
                (holder.getCheckBox()).setChecked(true);

                if (selectionListener != null) {
                    selectionListener.onContactSelected(contactName, contacts.get(contactName), true);
                }
            }
        });
    }

    public interface OnContactSelectedListener {
        void onContactSelected(String firstName, String phone, boolean toAdd);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView dotView;
        public TextView nameView;
        public CheckBox checkBox;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.contact_item_dot);
            nameView = itemView.findViewById(R.id.contact_item_name);
            checkBox = itemView.findViewById(R.id.contact_item_phone_cb);
        }

        public TextView getDotView() {
            return dotView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }
}
