package com.priberia.buzz_car.views.DayPicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.SimpleMonthAdapter;
import app.calendar.SelectableDaysImpl;
import app.view.ViewUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Month-grid day picker. The hosts add it into a container of their own layout (so it is shown
 * embedded, not as a dialog), set the limits, and get every picked day through the
 * OnDateSetListener. Months are pages of a horizontal list from the min month to the max month.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    private final HashSet<OnDateChangedListener> changedListeners = new HashSet<>();
    private final SelectableDaysImpl selectableDays = new SelectableDaysImpl();
    private Calendar calendar = ViewUtils.startOfDay(Calendar.getInstance());
    private OnDateSetListener onDateSetListener;
    private Integer accentColor;
    private boolean autoDismiss;
    private int weekStart = Calendar.getInstance().getFirstDayOfWeek();
    private Locale locale = Locale.getDefault();
    private RecyclerView monthList;
    private SimpleMonthAdapter adapter;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(listener, year, month, day);
        return dialog;
    }

    /**
     * month uses Calendar.MONTH numbering (January is 0).
     */
    public void initialize(OnDateSetListener listener, int year, int month, int day) {
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.set(year, month, day);
        initializeWithDate(listener, cal);
    }

    public void initializeWithDate(OnDateSetListener listener, Calendar selected) {
        onDateSetListener = listener;
        calendar = ViewUtils.startOfDay((Calendar) selected.clone());
        selectableDays.setController(this);
        refresh();
    }

    /**
     * Moves the selection to the given day, the same way initializeWithDate does.
     */
    public void setSelectedCalendar(OnDateSetListener listener, Calendar selected) {
        initializeWithDate(listener, selected);
    }

    /**
     * Only these days can be picked; they replace any days set before.
     */
    public void setSelectableDays(Calendar[] days) {
        selectableDays.selectedDays.clear();
        selectableDays.addSelectedDays(days);
        refresh();
    }

    public void setMinDate(Calendar minDate) {
        selectableDays.setMinDate(minDate);
        refresh();
    }

    public void setMaxDate(Calendar maxDate) {
        selectableDays.setMaxDate(maxDate);
        refresh();
    }

    /**
     * Fill colour of the selected day's circle.
     */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    public int getAccentColor() {
        return accentColor != null ? accentColor : ViewUtils.getAccentColor(requireContext());
    }

    /**
     * When shown as a dialog, close it as soon as a day is picked. An embedded picker stays.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    /**
     * Binds the picker to its host activity: takes the activity's locale and redraws the months
     * with the limits set since the picker was added, scrolled to the selected month.
     */
    public void attachTo(Activity activity) {
        locale = activity.getResources().getConfiguration().getLocales().get(0);
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        monthList = new RecyclerView(inflater.getContext());
        monthList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        monthList.setLayoutManager(new LinearLayoutManager(inflater.getContext(),
                getScrollOrientation() == ScrollOrientation.VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(monthList);
        adapter = new SimpleMonthAdapter(this);
        monthList.setAdapter(adapter);
        refresh();
        return monthList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        monthList = null;
        adapter = null;
    }

    /**
     * Once the months are on screen: moves the selection to the nearest pickable day, redraws
     * and shows the selected month.
     */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        calendar = ViewUtils.startOfDay((Calendar) selectableDays.getNearestValidDate(calendar).clone());
        adapter.setSelectedDay(getSelectedDay());
        Calendar min = getMinDate();
        int position = (calendar.get(Calendar.YEAR) - min.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - min.get(Calendar.MONTH);
        monthList.scrollToPosition(Math.max(0, Math.min(position, adapter.getItemCount() - 1)));
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        calendar.set(year, month, day);
        for (OnDateChangedListener listener : changedListeners) {
            listener.onDateChanged();
        }
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, year, month, day);
        }
        if (autoDismiss && getShowsDialog()) {
            dismiss();
        }
    }

    @Override
    public void onDayPickerReset() {
        if (monthList != null) {
            monthList.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        changedListeners.add(listener);
    }

    /**
     * Day of the week (Calendar.SUNDAY..SATURDAY) of the first day of the selected month.
     */
    @Override
    public int getWeekStartOfMonth() {
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public MonthAdapter.SelectedDay getSelectedDay() {
        return new MonthAdapter.SelectedDay(calendar, getTimeZone());
    }

    @Override
    public boolean isThemeDark() {
        return false;
    }

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public ScrollOrientation getScrollOrientation() {
        return ScrollOrientation.HORIZONTAL;
    }

    @Override
    public int getWeekStart() {
        return weekStart;
    }

    @Override
    public Version getVersion() {
        return Version.VERSION_2;
    }

    /**
     * True when the day cannot be picked (SelectableDaysImpl.isValidDate answers "blocked").
     */
    @Override
    public boolean isDayDisabled(int year, int month, int day) {
        return selectableDays.isValidDate(year, month, day);
    }

    @Override
    public boolean isDaySelectable(int year, int month, int day) {
        return !isDayDisabled(year, month, day);
    }

    @Override
    public int getMinYear() {
        return selectableDays.getMinYear();
    }

    @Override
    public int getMaxYear() {
        return selectableDays.getMaxYear();
    }

    @Override
    public Calendar getMinDate() {
        return selectableDays.getMinDate();
    }

    @Override
    public Calendar getMaxDate() {
        return selectableDays.getMaxDate();
    }

    public enum ScrollOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum Version {
        VERSION_1, VERSION_2
    }

    /**
     * Called for every day the user picks. month uses Calendar.MONTH numbering.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int month, int day);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
