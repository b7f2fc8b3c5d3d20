/*
 * Month adapter whose month views are SimpleMonthView instances built with the controller given to
 * the constructor.
 */
package app.calendar;

import android.content.Context;

import com.priberia.buzz_car.views.DayPicker.DatePickerController;
import com.priberia.buzz_car.views.DayPicker.MonthAdapter;
import com.priberia.buzz_car.views.DayPicker.MonthView;
import com.priberia.buzz_car.views.DayPicker.SimpleMonthView;

public class SimpleMonthAdapter extends MonthAdapter {

    public SimpleMonthAdapter(DatePickerController controller) {
        super(controller);
    }

    @Override
    public MonthView createMonthView(Context context) {
        // No attribute set is passed; the controller is the one handed to super.
        return new SimpleMonthView(context, null, controller);
    }
}
