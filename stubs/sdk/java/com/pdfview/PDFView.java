// Stand-in for com.dmitryborodin:pdfview-android's PDFView (not served by any Maven registry): a plain view that
// keeps the PDF file it is given. It draws no pages: PDF rendering is the library's own work.
package com.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView fromFile(File file) {
        this.file = file;
        return this;
    }

    /** Shows the file given to fromFile; as a plain view, it only marks itself for redrawing. */
    public void show() {
        invalidate();
    }
}
