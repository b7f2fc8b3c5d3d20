package listeners;

/**
 * Result callback of {@link com.priberia.buzz_car.application.dialogs.date_picker.DatePickerDialog}.
 * The dialog passes year, month and day, month and day as two digits. In ACCIDENT_TIME mode the
 * second and third values hold the minute and the hour.
 */
public interface DatePickerListener {
    void onDateSelected(String year, String month, String day);
}
