/*
 * Shows the donate dialog as soon as the screen is created, then ends with a result for the
 * caller. The buy button asks Billing to purchase; a successful purchase is recorded with
 * OverlayPrefs.setPurchased and returns RESULT_OK. A failed purchase or the cancel button returns
 * RESULT_CANCELED, and either button finishes the screen.
 */
package org.welbetia.cc.payments;

import android.os.Bundle;
import android.view.View;

import org.welbetia.cc.R;
import org.welbetia.cc.base.BaseActivity;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.model.DialogAction;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.ui.Dialogs;

/**
 * The purchase screen: the donate dialog, then the billing service's answer. RESULT_OK only for a
 * completed purchase, which OverlayPrefs records.
 */
public class PaymentHandler extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialogs.showDonate(this,
                new DialogAction(R.string.action_buy, new DialogAction.DialogListener() {
                    @Override
                    public void onClick(View v, DialogButton button) {
                        boolean paid = Billing.purchase(PaymentHandler.this);
                        if (paid) {
                            OverlayPrefs.setPurchased(getApplicationContext(), true);
                        }
                        // setResult has to run before finish for the caller to receive the result.
                        setResult(paid ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                }),
                new DialogAction(R.string.action_cancel, new DialogAction.DialogListener() {
                    @Override
                    public void onClick(View v, DialogButton button) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }));
    }
}
