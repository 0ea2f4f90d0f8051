/*
 * Exercises the expired-subscription flow. business() gives an admin, logged into an installed
 * business, a licence dated in the past and a server balance of 2 reward points. The expired
 * screen shows the expiry and the points, and it offers renewal by payment, by spending a point or
 * by an ad. RenewSubscriptionActivity is filled in and sent to a payment gateway whose result is
 * fed back by pay(). The unpaid outcomes are checked to leave the server points and the stored
 * expiry as they were.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import v9.PaymentGatewayActivity;

public class SubscriptionTest extends AccountsTestBase {

    /**
     * Runs before every test. The 2 points seeded here are the count that serverPoints() compares
     * against later.
     */
    @Before
    public void business() throws Exception {
        account(EMAIL);
        server.points().put(EMAIL, 2);
        install(EMAIL);
        loggedIn(EMAIL, "admin");
        licence(day(-1), day(-1));
    }

    /**
     * Returns only after the loading dialog has gone, so the assertions read the screen after its
     * own load has finished.
     */
    private SubscriptionExpiredActivity expired() throws Exception {
        SubscriptionExpiredActivity s = Robolectric.buildActivity(SubscriptionExpiredActivity.class).setup().get();
        waitFor(() -> !s.progressDialog.isShowing());
        return s;
    }

    @Test
    public void expiredScreenShowsLicenceAndPoints() throws Exception {
        SubscriptionExpiredActivity s = expired();
        assertEquals(day(-11), s.expiryDateLabel.getText().toString());
        assertEquals("Total Reward Points You Have: 2", s.rewardPointsLabel.getText().toString());
        s.renewButton.performClick();
        Intent renew = shadowOf(s).getNextStartedActivity();
        assertEquals("license_renewal", renew.getStringExtra("type_of_payment"));
    }

    @Test
    public void renewForOneSessionSpendsAPoint() throws Exception {
        SubscriptionExpiredActivity s = expired();
        s.renewByRewardPointsButton.performClick();
        yes();
        assertEquals(DashboardActivity.class.getName(), started(s).getComponent().getClassName());
        assertEquals(day(1), secure("reward_expiry_date"));
        // Spending one of the 2 points leaves 1 locally. The server count is updated in the
        // background, which is why the next line waits for it.
        assertEquals("1", secure("reward_points"));
        waitFor(() -> "1".equals(serverPoints()));
        // the next Dashboard opens unlocked for this session
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.GONE, d.btnRenewSubscription.getVisibility());
    }

    @Test
    public void earningByAdFindsNoAd() throws Exception {
        SubscriptionExpiredActivity s = expired();
        s.earnRewardsButton.performClick();
        // With no ad available, the screen re-enables renew and closes its dialog. The server
        // still holds 2, so nothing was earned.
        waitFor(() -> s.renewButton.isEnabled() && !s.progressDialog.isShowing());
        assertEquals("2", serverPoints());
    }

    /**
     * Takes the activity the continue button started for result and checks its request code. It
     * then builds the gateway activity to get the result code and intent set during its setup, and
     * hands them back to the renewal screen as if the gateway had returned.
     */
    private static void pay(RenewSubscriptionActivity r) {
        ShadowActivity.IntentForResult pay = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(19850107, pay.requestCode);
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class).setup().get();
        shadowOf(r).receiveResult(pay.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
    }

    @Test
    public void payingGoesUnpaid() throws Exception {
        RenewSubscriptionActivity r = Robolectric.buildActivity(RenewSubscriptionActivity.class,
                new Intent().putExtra("type_of_payment", "license_renewal")).setup().get();
        waitFor(() -> !r.progressDialog.isShowing());
        r.firstNameView.setText("Nimal");
        r.lastNameView.setText("Perera");
        r.addressView.setText("1 Main Street");
        r.cityView.setText("Kandy");
        r.postalCodeView.setText("20000");
        r.mobileView.setText("0771234567");
        r.continueButton.performClick();
        // Accepts the dialog shown on continue. With the agreement switch still off, nothing is
        // launched for result.
        yes();
        assertEquals(null, shadowOf(r).getNextStartedActivityForResult());
        r.agreedSwitch.setChecked(true);
        r.continueButton.performClick();
        pay(r);
        assertTrue(ShadowToast.showedToast("Payment failed. Please try again"));
        // The payer details reach the server account even though the payment failed, which
        // PAY_FIRST_NAME confirms.
        waitFor(() -> ShadowToast.showedToast("Payment not succeeded") && "Nimal".equals(serverValue("PAY_FIRST_NAME")));
        // an unpaid renewal leaves the licence as the server keeps it: past
        assertEquals(day(-11), secure("expiry_date"));
        assertFalse(r.isFinishing());
    }

    @Test
    public void buyingPointsGoesUnpaid() throws Exception {
        // payer details kept from an earlier payment prefill the form
        account(EMAIL, "PAY_FIRST_NAME", "Nimal", "PAY_LAST_NAME", "Perera", "PAY_ADDRESS_LINE_1", "1 Main Street",
                "PAY_CITY", "Kandy", "PAY_POSTAL_CODE", "20000", "PAY_MOBILE_1", "0771234567", "PAY_COUNTRY", "Sri Lanka");
        RenewSubscriptionActivity r = Robolectric.buildActivity(RenewSubscriptionActivity.class,
                new Intent().putExtra("type_of_payment", "point_packs")).setup().get();
        // Waits until the dialog has closed and the first name has been prefilled from the stored
        // PAY_ fields.
        waitFor(() -> !r.progressDialog.isShowing() && r.firstNameView.getText().length() > 0);
        // For point packs, the pack spinner is used and the licence package spinner stays hidden.
        assertEquals(View.GONE, r.packageSpinner.getVisibility());
        r.pointPacksSpinner.setSelection(2);
        // Runs queued main-looper work so the selection listener can update the charge text before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You will be Charged: 4,000.00 LKR", r.chargeText.getText().toString());
        r.agreedSwitch.setChecked(true);
        r.continueButton.performClick();
        pay(r);
        waitFor(() -> ShadowToast.showedToast("Payment not succeeded"));
        // An unpaid pack adds nothing, so the server count stays at the seeded 2.
        assertEquals("2", serverPoints());
    }

    private static String serverPoints() {
        // A missing entry counts as 0, and the value is turned into a String so it can be compared
        // with text.
        return "" + server.points().getOrDefault(EMAIL, 0);
    }

    /**
     * Returns an empty String when the account file cannot be read, so a waitFor condition keeps
     * polling instead of throwing.
     */
    private static String serverValue(String key) {
        try {
            return serverAccount(EMAIL).getProperty(key, "");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
