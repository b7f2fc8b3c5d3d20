/*
 * Lets the user pick a date range, asks the presenter to email the receipts in that range, lists
 * the receipts it returns, and opens a receipt's PDF when a row is tapped. A spinner selection
 * goes through onRangeChanged to loadReceipts, which builds ISO start and end strings and passes
 * them to sendReceiptEmail behind a loading dialog. The public on… callbacks close that dialog and
 * then show either an error dialog or the list. A tapped row goes to sendReceiptById, and the URL
 * that comes back is opened in a PDF viewer.
 */
package com.priberia.buzz_car.application.activities.receipt.view;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.receipt2.ReceiptPresenter;
import app.util2.DateUtil;
import ui.receipts.ReceiptHistoryAdapter;
import ui.receipts.StringSpinnerAdapter;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReceiptActivity extends BaseActivity implements ReceiptHistoryAdapter.ReceiptClickListener {

    /**
     * Its selected position picks the date range in loadReceipts, so its entries must stay in the
     * order set in setupRangeSpinner.
     */
    public AppCompatSpinner rangeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);
        initialize();
    }

    /**
     * The presenter is created first because a spinner selection leads to loadReceipts, which
     * casts and calls it. The spinner is set up before setupBottomLayer, which reads rangeSpinner
     * and would fail if it were still null.
     */
    public void initialize() {
        presenter = new ReceiptPresenter(this);
        setupBackButton();
        setupRangeSpinner();
        setupBottomLayer();
    }

    /**
     * The adapter position is sent as-is. The loading dialog stays up until one of the receipt PDF
     * callbacks dismisses it.
     */
    @Override
    public void onItemClick(int position) {
        showLoadingDialog(this);
        ((ReceiptPresenter)presenter).sendReceiptById(position);
    }

    private void setupBackButton() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptActivity.this.onBackPressed();
            }
        });
    }

    /**
     * When offline, only the error dialog is shown and nothing is requested.
     */
    public void loadReceipts() {
        if (!isNetworkConnected) {
            Resources res = getResources();
            String failed_to_connect_loading_receipts = res.getString(R.string.failed_to_connect_loading);
            showReceiptsError(failed_to_connect_loading_receipts);
            return;
        }

        int selectedPosition = rangeSpinner.getSelectedItemPosition();

        String end   = DateUtil.formatIsoFromMillis(System.currentTimeMillis());
        final long days_to_substract_ms;
        // Position 1 maps to 30 days. For example, start = now − 2,592,000,000 ms.
        if (selectedPosition == 2) days_to_substract_ms = TimeUnit.DAYS.toMillis(60);
        else if (selectedPosition == 1) days_to_substract_ms = TimeUnit.DAYS.toMillis(30);
        else
            // the placeholder entry loads the whole history from a fixed starting point
            days_to_substract_ms = System.currentTimeMillis() - 1514757600000L;
        // For the placeholder entry, now minus (now − constant) leaves the start at the constant
        // itself, whatever the current time.
        String start = DateUtil.formatIsoFromMillis(System.currentTimeMillis()-days_to_substract_ms);

        Resources res = getResources();
        String loading_send_invoices_email = res.getString(R.string.loading_description_invoices);
        showLoadingDialogWithMessage(this, loading_send_invoices_email);
        ((ReceiptPresenter)presenter).sendReceiptEmail(start,end);

    }

    private void setupBottomLayer() {
        TextView bottomLayerTitleBlack = (TextView) findViewById(R.id.bottomLayer_titleBlack_tv);
        bottomLayerTitleBlack.setText(R.string.invoices_bottom_layer_black);
        TextView bottomLayerTitleWhite = (TextView) findViewById(R.id.bottomLayer_titleWhite_tv);
        bottomLayerTitleWhite.setText(R.string.invoices_bottom_layer_white);
        // Sets the spinner's prompt text and needs rangeSpinner to be assigned already.
        rangeSpinner.setPrompt(getString(R.string.invoices_spinner_place_holder));

        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
    }

    /**
     * The column titles and the top line move opposite to the placeholder. INVISIBLE keeps their
     * layout space, so the screen does not shift when they toggle.
     */
    public void setTitlesHidden(boolean hidden) {
        View tv1 = findViewById(R.id.invoices_recycler_title_1);
        tv1.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        View tv2 = findViewById(R.id.invoices_recycler_title_2);
        tv2.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        View tv3 = findViewById(R.id.invoices_recycler_title_3);
        tv3.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        View line = findViewById(R.id.invoices_top_line);
        line.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        View placeholder = findViewById(R.id.invoices_placeHolder);
        placeholder.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each call attaches a new adapter, which replaces the previous list. The activity serves as
     * both the context and the row-click listener.
     */
    public void showReceipts(List receipts) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invoices_recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ReceiptHistoryAdapter receiptHistoryAdapter = new ReceiptHistoryAdapter(this, receipts, this);
        recyclerView.setAdapter(receiptHistoryAdapter);
    }

    /**
     * The entries are the placeholder at 0, 30 days at 1 and 60 days at 2, and loadReceipts relies
     * on exactly these positions.
     */
    public void setupRangeSpinner() {
        String[] items = new String[]{
                getString(R.string.invoices_spinner_place_holder), getString(R.string.invoices_spinner_30), getString(R.string.invoices_spinner_60)
        };
        rangeSpinner = (AppCompatSpinner) findViewById(R.id.invoices_spinner);
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(this, R.layout.item_invoices_range, items);
        rangeSpinner.setAdapter(adapter);
        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ReceiptActivity.onRangeChanged(ReceiptActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects the placeholder, which loads the full history from the fixed starting point.
        rangeSpinner.setSelection(0);
    }

    public static void onRangeChanged(ReceiptActivity activity) {
        activity.loadReceipts();
    }

    /**
     * Dismisses any open loading dialog, which is harmless on the offline path where none was
     * shown.
     */
    public void showReceiptsError(String message) {
        logDebug("onGetReceiptHistoryError " + message);
        dismissLoadingDialog();
        showSupportErrorDialog(message, null, null);
    }

    public void onGetReceiptHistorySuccess(List receipts) {
        logDebug("onGetReceiptHistorySuccess");
        showReceipts(receipts);
        dismissLoadingDialog();
        // An empty list hides the column titles and shows the placeholder instead.
        setTitlesHidden(receipts.size() == 0);
    }

    /**
     * receiptId is not used here. Only the message reaches the dialog.
     */
    public void onGetUrlReceiptPdfError(String message, int receiptId) {
        logDebug("onGetUrlReceiptPdfError " + message);
        dismissLoadingDialog();
        showSupportErrorDialog(message, null, null);
    }

    public void onGetUrlReceiptPdfSuccess(String url) {
        logDebug("onGetUrlReceiptPdfSuccess");
        dismissLoadingDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack, and the URI grants let whichever app
        // handles the PDF read the data.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // no local PDF viewer: open the file through the online viewer instead
        if (intent.resolveActivity(getPackageManager()) == null) {
            // Uri.encode leaves ':' and '/' as they are but escapes '?', '&' and '=', so the PDF's
            // own query string stays inside the url parameter. This new intent has none of the
            // flags set above.
            String viewerUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewerUrl));
        }
        // Starts either the PDF intent or the online-viewer fallback.
        startActivity(intent);
    }
}
