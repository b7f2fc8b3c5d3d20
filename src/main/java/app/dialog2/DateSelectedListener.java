/*
 * Callback that receives the year and the 1-to-12 month chosen in the date picker dialog.
 */
package app.dialog2;

public interface DateSelectedListener {
    void onDateSet(int year, int month);
}
