/*
 * Lets the user pick who was driving from a list of the signed-in user, an unregistered-driver
 * entry and any additional drivers, then saves the choice to preferences and reports it to a
 * listener. populateDrivers builds the rows and tags each one "first:last:phone".
 * setDriverClickListeners stores the tapped row's tag in selectedDriverTag and highlights that
 * row. The Next button handler splits the tag, saves the name and phone or an another-driver flag,
 * gets a token through findDriverToken and sends a Bundle to listener. setupViews needs rootView
 * from onCreateView, and onCreateView calls it only when userVisible is set.
 */
package accident.chooser.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pricelist.AccidentFragment;
import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;

public class AccidentChooseDriverFragment extends AccidentFragment {
    /**
     * Holds AdditionalDriver objects as a raw list. populateDrivers replaces it and
     * findDriverToken casts each element, so any other element type throws ClassCastException.
     */
    public List drivers = new ArrayList<>();
    /**
     * Holds the tag of the last tapped row: "first:last:phone", or the unregistered label with its
     * spaces replaced by colons.
     */
    public String selectedDriverTag;
    public View rootView;

    public AccidentChooseDriverFragment() {
    }

    public AccidentChooseDriverFragment(User user) {
        super();
        this.user = user;
    }

    private void setupButtons() {
        activity.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unregistered row's tag is built with the same space-to-colon replacement, so
                // this comparison picks out that row.
                boolean isAnotherDriver = selectedDriverTag.equals(activity.getString(R.string.accident_unregistered_driver).replace(" ", ":"));
                String firstName = "";
                String lastName = "";
                String phone = "";

                // A tag with fewer than three colon-separated parts throws on the missing index.
                // The catch keeps the parts already read and leaves the rest empty, so a two-word
                // unregistered label yields both words as names and an empty phone.
                try {
                    firstName = selectedDriverTag.split(":")[0];
                    lastName = selectedDriverTag.split(":")[1];
                    phone = selectedDriverTag.split(":")[2];
                } catch (Exception e) {
                    e.getStackTrace();
                }

                if (!isAnotherDriver) {
                    putPrefString("accident first name", firstName);
                    putPrefString("accident last name", lastName);
                    putPrefString("accident phone", phone);
                } else {
                    putPrefString("is another driver", "true");
                }

                // Saved in both branches. For the unregistered row, the split words rejoined with
                // a space equal the label, so the saved token is an empty string.
                putPrefString("accident driver token", findDriverToken(firstName, lastName));

                Bundle bundle = new Bundle();
                // Tells the listener which branch ran. Nothing is sent when no listener is set.
                bundle.putBoolean("is another driver", isAnotherDriver);
                if (listener != null) {
                    listener.onResult(bundle);
                }
            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    //Finds driver token using the first and last names
    public String findDriverToken(String firstName, String lastName) {
        // Matches on first and last name only, never on phone. It checks the signed-in user first,
        // then the unregistered label, then the drivers in list order. The first match wins, so of
        // two drivers with the same name the earlier one's token is returned; null means no match.
        if (user.getFirstName() != null && user.getFirstName().equals(firstName) &&
                user.getLastName() != null && user.getLastName().equals(lastName)) {
            return user.getDriverToken();
        } else {
            if ((firstName + " " + lastName).equals(activity.getString(R.string.accident_unregistered_driver))) {
                // An empty string, unlike null, marks the unregistered driver.
                return "";
            }
            for (Object obj : drivers) {
                AdditionalDriver driver = (AdditionalDriver) obj;
                if (driver.getFirstName() != null && driver.getFirstName().equals(firstName)
                        && driver.getLastName() != null && driver.getLastName().equals(lastName)) {
                    return driver.getDriverToken();
                }
            }
            return null;
        }

    }

    /**
     * Works on the activity's bottom bar as well as rootView, so both must exist. Each call sets
     * the listeners again and rebuilds the driver rows.
     */
    public void setupViews() {
        ((TextView) activity.findViewById(R.id.bottomLayerNextBtn_text)).setText(activity.getString(R.string.continue_));
        setupButtons();
        populateDrivers(activity.getLayoutInflater(), drivers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_accident_choose_driver, container, false);
        if (userVisible) {
            setupViews();
        }
        return rootView;
    }

    /**
     * Stores the list before the view check, so a call made before the view exists is rendered
     * later by setupViews. Clearing the layout first keeps repeated calls from duplicating rows.
     * Row order: user, separator, unregistered, then a separator and a row for each driver.
     */
    public void populateDrivers(LayoutInflater inflater, List drivers) {
        this.drivers = drivers;
        if (rootView == null || activity == null) return;
        LinearLayout driversLayout = (LinearLayout) rootView.findViewById(R.id.accident_choose_driver_ll);
        driversLayout.removeAllViews();

        //add current user
        FrameLayout driverItem = (FrameLayout) inflater.inflate(R.layout.driver_item, driversLayout, false);
        ((TextView) driverItem.findViewById(R.id.driverItem)).setText(user.getFirstName() + " " + user.getLastName());
        driverItem.setTag(user.getFirstName() + ":" + user.getLastName() + ":" + user.getPhone());
        driversLayout.addView(driverItem);
        if (activity == null) return;

        //Add separator
        View separator = new View(activity);
        // Makes a full-width, one-pixel, grey line. It has no tag, so its click listener returns
        // at once.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) 1);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(Color.rgb(199, 199, 199));
        driversLayout.addView(separator);

        //add unregistered driver
        FrameLayout driverItemUnreg = (FrameLayout) inflater.inflate(R.layout.driver_item, driversLayout, false);
        ((TextView) driverItemUnreg.findViewById(R.id.driverItem)).setText(activity.getString(R.string.accident_unregistered_driver));
        driverItemUnreg.setTag(activity.getString(R.string.accident_unregistered_driver).replace(" ", ":"));
        driversLayout.addView(driverItemUnreg);

        for (Object a : drivers) {
            //Add separator
            separator = new View(activity);
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) 1);
            separator.setLayoutParams(params);
            separator.setBackgroundColor(Color.rgb(199, 199, 199));
            driversLayout.addView(separator);

            AdditionalDriver driver = (AdditionalDriver) a;
            driverItem = (FrameLayout) inflater.inflate(R.layout.driver_item, driversLayout, false);
            ((TextView) driverItem.findViewById(R.id.driverItem)).setText(driver.getFirstName() + " " + driver.getLastName());
            driverItem.setTag(driver.getFirstName() + ":" + driver.getLastName() + ":" + driver.getPhone());
            driversLayout.addView(driverItem);
        }
        // Runs after every row is added because it walks the layout's current children.
        setDriverClickListeners(driversLayout);
    }


    public void setDriverClickListeners(final LinearLayout driversLayout) {
        for (int i = 0; i < driversLayout.getChildCount(); i++) {
            View v = driversLayout.getChildAt(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Separators carry no tag, so taps on them change nothing.
                    if (v.getTag() == null) return;
                    setNextEnabled(true);
                    selectedDriverTag = v.getTag().toString();
                    //reset driver icons
                    for (int i = 0; i < driversLayout.getChildCount(); i++) {
                        // Every row's icon is reset and only the tapped one turns orange, so one
                        // row at most is highlighted. The null check skips separators, which have
                        // no driverItem view.
                        if (driversLayout.getChildAt(i).findViewById(R.id.driverItem) != null) {
                            ((TextView) driversLayout.getChildAt(i).findViewById(R.id.driverItem)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_drivericon, 0, 0, 0);
                        }
                    }
                    ((TextView) v.findViewById(R.id.driverItem)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_drivericon_orange, 0, 0, 0);
                }
            });
        }
    }

}
