/*
 * Pays open orders from the order detail screen, reusing OrdersTest's helpers to sign in and open
 * an order. A bank transfer is confirmed through a dialog form whose fields are prefilled and
 * validated. A gateway payment is started from the button, or by itself right after placing such
 * an order. Gateway answers are also fed straight to onTransactionFinished to see how each status
 * is shown. After a confirmation the order list is reopened to check that the card's payment
 * status changed too.
 */
package com.zalmetra.olseramobile.orders;

import static com.zalmetra.olseramobile.orders.OrdersTest.card;
import static com.zalmetra.olseramobile.orders.OrdersTest.openOrder;
import static com.zalmetra.olseramobile.orders.OrdersTest.ordersList;
import static com.zalmetra.olseramobile.orders.OrdersTest.shows;
import static com.zalmetra.olseramobile.orders.OrdersTest.signedInAccount;
import static com.zalmetra.olseramobile.orders.OrdersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;
import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.CartReviewActivity;
import com.zalmetra.olseramobile.DiscountVoucherActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SalesOrderActivity;
import com.zalmetra.olseramobile.SalesOrdersActivity;
import com.zalmetra.olseramobile.fragment.PaymentConfirmationDialogFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Paying an open order: a bank transfer is confirmed through the confirmation form, and the
 * payment gateway (the billing stand-in, which answers unpaid) is started from the order.
 */
public class PaymentTest extends AppTest {

    /** Taps the order's payment button and returns the confirmation form's dialog. */
    static Dialog confirmationForm(SalesOrderActivity order) {
        order.findViewById(R.id.btnConfirmPayment).performClick();
        // Settling lets the dialog fragment attach, so it can then be found by its tag.
        OrdersTest.settle();
        DialogFragment form = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(PaymentConfirmationDialogFragment.TAG);
        return form.getDialog();
    }

    static void fill(Dialog form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Taps the first or the second item of the list dialog shown on the activity. */
    static void pickFromList(AppCompatActivity activity, String tag, int item) {
        OrdersTest.settle();
        // The caller must pass the tag the screen uses for that list dialog; otherwise no fragment
        // is found.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = listIn(dialog.getDialog().getWindow().getDecorView());
        // performItemClick with a freshly bound row view sends the same item-click callback as a
        // tap on that row.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        OrdersTest.settle();
    }

    private static ListView listIn(View view) {
        // The search is depth first: children are searched before the view itself. It returns the
        // first ListView found, or null when the tree holds none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void bankTransferConfirmationIsSentAndShown() {
        MainActivity main = signedInAccount();
        final SalesOrderActivity order = openOrder(ordersList(main, R.id.btnOpenOrders), 1);
        Dialog form = confirmationForm(order);
        assertEquals("Dewi Lestari", ((EditText) form.findViewById(R.id.edtPayee)).getText().toString());
        // The form is prefilled with the account holder's name and the order total as a plain
        // number: 401700 for IDR 401,700.
        assertEquals("401700", ((EditText) form.findViewById(R.id.edtAmount)).getText().toString());
        fill(form, R.id.edtFromBank, "Bank Lain");
        fill(form, R.id.edtRef, "TRX-778");
        form.findViewById(R.id.btnConfirm).performClick();
        final View screen = order.findViewById(R.id.layoutContent);
        waitFor(() -> screen.findViewById(R.id.layoutPaymentConfirmation).getVisibility() == View.VISIBLE);
        // Once sent, the confirmation shows on the order as submitted, with the bank, the payer's
        // name, the reference and the amount.
        assertEquals("Payment status : Submitted", text(screen, R.id.tvPaymentConfirmationStatus));
        assertEquals("Bank Lain (Dewi Lestari)", text(screen, R.id.tvPaymentConfirmationFrom));
        assertEquals("TRX-778 : IDR 401,700", text(screen, R.id.tvPaymentConfirmationRef));

        SalesOrdersActivity list = ordersList(main, R.id.btnOpenOrders);
        TextView status = (TextView) card(list, R.id.grdSalesOrder, 1).findViewById(R.id.tvPaymentStatus);
        // The same order's list card now reads as waiting for verification, in orange.
        assertEquals("Waiting for verification", status.getText().toString());
        assertEquals(OrdersTest.color(list, R.color.holo_orange_light), status.getCurrentTextColor());
    }

    @Test
    public void gatewayPaymentStartsAndShowsTheCancelledAnswer() {
        SalesOrderActivity order = openOrder(ordersList(signedInAccount(), R.id.btnOpenOrders), 0);
        View button = order.findViewById(R.id.btnConfirmPayment);
        assertEquals("Process payment", text(order.getWindow().getDecorView(), R.id.btnConfirmPayment));
        button.performClick();
        assertTrue(shows(order, "The payment was cancelled"));
        // The cancelled answer leaves the button enabled with the same label, so the payment can
        // be started again.
        assertTrue(button.isEnabled());
        assertEquals("Process payment", text(order.getWindow().getDecorView(), R.id.btnConfirmPayment));
    }

    @Test
    public void placingAGatewayOrderStartsThePaymentByItself() {
        // The second voucher's first product is added to the cart. The cart's action view holds
        // its clickable child two levels down.
        DiscountVoucherActivity voucher = VouchersTest.openVoucher(VouchersTest.vouchersList(), 1);
        voucher.findViewById(R.id.container_products).findViewById(R.id.tvName).performClick();
        ProductActivity product = open(ProductActivity.class);
        OrdersTest.settle();
        product.findViewById(R.id.btnAddCart).performClick();
        ViewGroup cartAction = (ViewGroup) shadowOf(product).getOptionsMenu().findItem(R.id.action_cart).getActionView();
        ((ViewGroup) cartAction.getChildAt(0)).getChildAt(0).performClick();
        final CartActivity cart = open(CartActivity.class);
        cart.findViewById(R.id.btnCheckout).performClick();
        waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag("ListDialogFragment") != null);
        // The first entry of the checkout list dialog leads to the review screen.
        pickFromList(cart, "ListDialogFragment", 0);
        final CartReviewActivity review = open(CartReviewActivity.class);
        // The first tap asks for the payment mode, and the second entry picks the gateway. The
        // second tap on the same button places the order.
        review.findViewById(R.id.btnPayment).performClick();
        waitFor(() -> review.getSupportFragmentManager().findFragmentByTag("payment_mode") != null);
        pickFromList(review, "payment_mode", 1);
        review.findViewById(R.id.btnPayment).performClick();
        // Placing the order starts the new order's screen, which then starts the payment by
        // itself.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        SalesOrderActivity order = open(SalesOrderActivity.class);
        assertTrue(shows(order, "The payment was cancelled"));
        View screen = order.findViewById(R.id.layoutContent);
        assertEquals("SO-1009 Card / e-wallet", text(screen, R.id.tvOrderNo) + " " + text(screen, R.id.tvPaymentMode));
    }

    /** A gateway answer, built here: the stand-in itself only ever answers cancelled. */
    static TransactionResult answer(String status, String transactionId, String bank, String message) {
        // The message goes into the response twice: as its status message and as its only
        // validation message.
        return new TransactionResult(new TransactionResponse(transactionId, bank, message, Arrays.asList(message)), status, false);
    }

    @Test
    public void gatewayAnswersAreReportedOrConfirmed() {
        final SalesOrderActivity order = openOrder(ordersList(signedInAccount(), R.id.btnOpenOrders), 0);
        final View screen = order.findViewById(R.id.layoutContent);
        // A failed or an invalid answer shows the gateway's own message.
        order.onTransactionFinished(answer("failed", null, null, "Card declined"));
        assertTrue(shows(order, "Card declined"));
        order.onTransactionFinished(answer("invalid", null, null, "Amount too low"));
        assertTrue(shows(order, "Amount too low"));
        // With neither a response nor a status, the generic failure text shows.
        order.onTransactionFinished(new TransactionResult(null, null, false));
        assertTrue(shows(order, "The payment failed"));

        order.onTransactionFinished(answer("pending", "TX-9", null, null));
        waitFor(() -> screen.findViewById(R.id.layoutPaymentConfirmation).getVisibility() == View.VISIBLE);
        // With no bank in the answer the sender shows as "-". The amount is this order's total.
        assertEquals("Payment status : Submitted|- (Dewi Lestari)|TX-9 : IDR 64,900", texts(screen, R.id.tvPaymentConfirmationStatus)
                + "|" + text(screen, R.id.tvPaymentConfirmationFrom) + "|" + text(screen, R.id.tvPaymentConfirmationRef));
        // Tapped again, the button sends the kept answer again instead of restarting the gateway.
        order.findViewById(R.id.btnConfirmPayment).performClick();
        assertFalse(shows(order, "The payment was cancelled"));

        order.onTransactionFinished(answer("success", "TX-10", "bca", null));
        // A success marks the payment as received, hides the payment button and keeps the order
        // number as the title.
        waitFor(() -> text(screen, R.id.tvPaymentConfirmationStatus).endsWith("Received"));
        assertEquals("bca (Dewi Lestari)|TX-10 : IDR 64,900", text(screen, R.id.tvPaymentConfirmationFrom)
                + "|" + text(screen, R.id.tvPaymentConfirmationRef));
        assertEquals(View.GONE, order.findViewById(R.id.btnConfirmPayment).getVisibility());
        assertEquals("SO-1008", order.getSupportActionBar().getTitle());
    }

    @Test
    public void confirmationFormWantsEveryFieldAndANumberAbove0AndCancelSendsNothing() {
        MainActivity main = signedInAccount();
        SalesOrderActivity order = openOrder(ordersList(main, R.id.btnOpenOrders), 1);
        Dialog form = confirmationForm(order);
        fill(form, R.id.edtRef, "TRX-1");
        form.findViewById(R.id.btnConfirm).performClick();
        // Only the reference is filled, so the empty bank field gets a required-field error.
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.edtFromBank)).getError().toString());
        fill(form, R.id.edtFromBank, "Bank Lain");
        // A text that does not parse as a number is refused with the same error as 0.
        fill(form, R.id.edtAmount, "40.17.00");
        form.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Enter a number above 0", ((EditText) form.findViewById(R.id.edtAmount)).getError().toString());
        fill(form, R.id.edtAmount, "0");
        ((EditText) form.findViewById(R.id.edtAmount)).setError(null);
        form.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Enter a number above 0", ((EditText) form.findViewById(R.id.edtAmount)).getError().toString());
        // While any field is refused the form stays open.
        assertTrue(form.isShowing());

        ((AlertDialog) form).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        OrdersTest.settle();
        assertFalse(form.isShowing());
        // Cancelling closes the form without sending: the confirmation stays hidden and the card
        // still reads unpaid.
        assertEquals(View.GONE, order.findViewById(R.id.layoutPaymentConfirmation).getVisibility());
        assertEquals("Unpaid", text(card(ordersList(main, R.id.btnOpenOrders), R.id.grdSalesOrder, 1), R.id.tvPaymentStatus));
    }
}
