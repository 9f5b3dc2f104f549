package com.valvitix.fad3.ui.activities;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valvitix.fad3.R;

/**
 * QR capture screen that IntentIntegrator opens (setCaptureActivity). It only swaps zxing's own
 * layout for capture_small; scanning and the result ("SCAN_RESULT") stay with CaptureActivity.
 */
public class SmallCaptureActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.capture_small);
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
