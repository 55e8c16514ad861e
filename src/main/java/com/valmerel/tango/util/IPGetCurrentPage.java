/*
 * Callback interface that receives a PdfRenderer.Page from its caller.
 */
package com.valmerel.tango.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page mpage);
}
