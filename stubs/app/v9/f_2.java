package v9;

import java.io.Serializable;

/**
 * Stand-in for the payment gateway SDK's result object (a JitPack-only SDK, not served here; the
 * class keeps the name the app reads it under). RenewSubscriptionActivity receives it as the
 * "INTENT_EXTRA_RESULT" extra of the payment screen and treats {@code i == 1} as paid. This
 * stand-in always answers unpaid: {@code i} is 0 and nothing in the app sets it.
 */
public class f_2 implements Serializable {

    /** Payment status; 1 would mean paid. */
    public int i;
}
