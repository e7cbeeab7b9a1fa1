// Stand-in for the payment (billing) service that the order payment and the property-fee payment go through.
// It cannot take money, so every payment answers unpaid ("fail"); only a test's own call to
// setAnswerPaidForTest(true) makes it answer paid ("success"). The answer reaches the paying screen's
// onActivityResult as the "pay_result" extra, as a payment plugin's would.
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayStandInActivity extends Activity {

    /** Result extra: "success" when paid, "fail" when not. */
    public static final String EXTRA_PAY_RESULT = "pay_result";
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";
    public static final String PAID = "success";
    public static final String UNPAID = "fail";

    private static volatile boolean answerPaid;

    /** For tests only: whether the next payments answer paid. Tests that set it reset it. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Pays trade number tn; the answer comes back to caller.onActivityResult with requestCode. */
    public static void startPay(Activity caller, String tn, String mode, int requestCode) {
        Intent intent = new Intent(caller, PayStandInActivity.class);
        intent.putExtra(EXTRA_TN, tn);
        intent.putExtra(EXTRA_MODE, mode);
        caller.startActivityForResult(intent, requestCode);
    }

    /** The answer for trade number tn: paid only when a test asked for it and there is a trade. */
    public static Intent answer(String tn) {
        boolean paid = answerPaid && tn != null && tn.length() > 0;
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, paid ? PAID : UNPAID);
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = answer(getIntent().getStringExtra(EXTRA_TN));
        setResult(PAID.equals(data.getStringExtra(EXTRA_PAY_RESULT)) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
