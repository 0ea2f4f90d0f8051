package v9;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment gateway SDK's payment screen (a JitPack-only SDK, not served here; a
 * billing service is not rebuilt). It takes no payment: it returns at once with RESULT_OK and an
 * unpaid {@link f_2} under "INTENT_EXTRA_RESULT", which RenewSubscriptionActivity reports as a
 * failed payment.
 */
public class PaymentGatewayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("INTENT_EXTRA_RESULT", new f_2()));
        finish();
    }
}
