/*
 * Shows a review of the stored cart order before payment: the shipping header, one row per cart
 * item with any combo contents, and a price summary, all read from the Order that DataAccess
 * returns. That Order, held in _order, is state shared by every refresh method and changed by both
 * dialog callbacks; onCreate loads it and draws the screen once, and onResume reloads it. The pay
 * button first fetches payment modes from the API while none is chosen, and the choice comes back
 * through onPositiveButtonClicked. A later press posts the whole order for confirmation, opens the
 * resulting sales order and clears the stored order.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ctrlplusz.anytextview.AnyEditTextView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.fragment.DiscountVoucherDialogFragment;
import com.zalmetra.olseramobile.fragment.PaymentModeDialogFragment;
import com.zalmetra.olseramobile.model.DiscountVoucher;
import com.zalmetra.olseramobile.model.PaymentMode;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductCombo;
import com.zalmetra.olseramobile.model.SalesOrder;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import eu.inmite.android.lib.dialogs.ICustomDialogListener;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Also acts as the listener for both dialogs it opens, so their answers arrive in
 * onPositiveButtonClicked tagged with one of the two request codes below.
 */
public class CartReviewActivity extends AppCompatActivity implements
		ICustomDialogListener {
	/**
	 * Request codes let onPositiveButtonClicked tell which dialog answered; they must stay
	 * distinct, or a payment mode would be cast as a voucher or the reverse.
	 */
	private static final int LIST_PAYMENT_MODE_REQUEST_CODE = 1;
	private static final int DISCOUNT_VOUCHER_REQUEST_CODE = 2;
	/**
	 * Read from the "pref:user" preferences in onCreate.
	 */
	User _mUser;
	/**
	 * Read from the "pref:store" preferences in onCreate; refreshHeader compares its address with
	 * the order's shipping address to detect self pickup.
	 */
	Store _mStore;
	/**
	 * May be null after loadCartItems when no order is stored; refreshAll is only run when it is
	 * not.
	 */
	Order _order;

	/**
	 * Last list fetched by loadPaymentModes and handed to the payment mode dialog.
	 */
	List<PaymentMode> _mPaymentModes;
	int _selectedIndex;

	TextView _tvShippingToTitle;
	TextView _tvShippingTo;
	TextView _tvShippingAddress;
	TextView _tvDropshipSender;
	TextView _tvDropshipStore;

	TextView _tvSubtotal;
	TextView _tvDiscountLabel;
	TextView _tvDiscountAmount;
	TextView _tvTaxLabel;
	TextView _tvTaxAmount;
	TextView _tvShippingLabel;
	TextView _tvShippingCost;
	TextView _tvTotalAmount;
	TextView _tvPaymentMode;
	AnyEditTextView _edtNotes;

	BootstrapButton _btnDiscountCode;
	ActionProcessButton _btnPayment;

	LinearLayout _containerLayout;
	LinearLayout _layoutDropship;

	RelativeLayout _layoutDiscount;
	RelativeLayout _layoutShipping;
	RelativeLayout _layoutTax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The portrait_only resource decides whether the screen is locked to portrait or to
		// landscape, so each device class gets a fixed orientation.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.cart_review_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.confirm_order));

		// Both objects are stored under named preference files with a fixed key; getObject hands
		// back whatever was saved there, and nothing here checks for null.
		ComplexPreferences complexPrefenreces = ComplexPreferences
				.getComplexPreferences(getBaseContext(),
						"pref:user",
						MODE_PRIVATE);
		_mUser = complexPrefenreces.getObject("user", User.class);

		ComplexPreferences complexPrefenrecesStore = ComplexPreferences
				.getComplexPreferences(getBaseContext(),
						"pref:store",
						MODE_PRIVATE);
		_mStore = complexPrefenrecesStore.getObject("store", Store.class);

		_tvShippingToTitle = (TextView) findViewById(R.id.tvShippingToTitle);
		_tvShippingTo = (TextView) findViewById(R.id.tvShippingTo);
		_tvShippingAddress = (TextView) findViewById(R.id.tvShippingAddress);
		_tvDropshipSender = (TextView) findViewById(R.id.tvDropshipSender);
		_tvDropshipStore = (TextView) findViewById(R.id.tvDropshipStore);

		_tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
		_tvDiscountLabel = (TextView) findViewById(R.id.tvDiscountLabel);
		_tvDiscountAmount = (TextView) findViewById(R.id.tvDiscountAmount);
		_tvTaxLabel = (TextView) findViewById(R.id.tvTaxLabel);
		_tvTaxAmount = (TextView) findViewById(R.id.tvTaxAmount);
		_tvShippingLabel = (TextView) findViewById(R.id.tvShippingLabel);
		_tvShippingCost = (TextView) findViewById(R.id.tvShippingCost);
		_tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
		_tvPaymentMode = (TextView) findViewById(R.id.tvPaymentMode);
		_edtNotes = (AnyEditTextView) findViewById(R.id.edtNotes);

		_containerLayout = (LinearLayout) findViewById(R.id.container_layout);
		_layoutDropship = (LinearLayout) findViewById(R.id.layoutDropShip);

		_layoutDiscount = (RelativeLayout) findViewById(R.id.layoutDiscount);
		_layoutShipping = (RelativeLayout) findViewById(R.id.layoutShipping);
		_layoutTax = (RelativeLayout) findViewById(R.id.layoutTax);

		_btnDiscountCode = (BootstrapButton) findViewById(R.id.btnDiscountCode);
		_btnPayment = (ActionProcessButton) findViewById(R.id.btnPayment);
		// In endless mode the button shows an ongoing process while setProgress holds a value
		// between 0 and 100, as set during each network call; setProgress(0) in the callbacks
		// returns it to normal.
		_btnPayment.setMode(ActionProcessButton.Mode.ENDLESS);

		_tvPaymentMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPaymentModes();
			}
		});

		_btnPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A payment mode id of 0 means none is chosen yet, so the first press loads the
				// modes; confirm is only reached once onPositiveButtonClicked has stored a nonzero
				// id.
				if (_order.getPaymentModeId() == 0) {
					loadPaymentModes();
				} else {
					confirm();
				}
			}
		});

		_btnDiscountCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.discount_code);
				// The dialog receives the current order; its chosen voucher returns through
				// onPositiveButtonClicked with DISCOUNT_VOUCHER_REQUEST_CODE.
				DiscountVoucherDialogFragment.show(CartReviewActivity.this,
						DISCOUNT_VOUCHER_REQUEST_CODE, _order, title);
			}
		});

		// finish() inside loadCartItems does not stop onCreate, so the null check is what keeps
		// refreshAll from reading a missing order.
		loadCartItems();
		if (_order != null) {
			refreshAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads the stored order whenever the screen returns, and closes it when there is
			// none or its total is 0, as after the stored order has been cleared. Any other
			// exception here keeps the screen open.
			_order = DataAccess.getOrder(getBaseContext(), false);
			if (_order == null || _order.getTotalAmount() == 0) {
				finish();
			}
		} catch (Exception e) {
			// tolerate
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/**
	 * Reads the stored order without the flag that getOrder takes set, and closes the screen when
	 * none exists.
	 */
	private void loadCartItems() {
		_order = DataAccess.getOrder(getBaseContext(), false);
		if (_order == null) {
			finish();
		}
	}

	/**
	 * Header, items and summary are drawn in that order from the same _order; only the summary is
	 * redrawn later, after a voucher changes totals.
	 */
	private void refreshAll() {
		refreshHeader();
		refreshCartItems();
		refreshCartSummary();
	}

	private void refreshHeader() {
		// Self pickup is shown only when no courier is set and the shipping address exactly
		// matches the store address; for example an empty courier id with both addresses equal
		// hides the recipient line and titles the block as self pickup.
		if ((_order.getShippingCourierId() == null || _order
				.getShippingCourierId().length() == 0)
				&& _order.getShippingAddress() != null
				&& _mStore.getAddress() != null
				&& _order.getShippingAddress().equals(_mStore.getAddress())) {
			_tvShippingToTitle.setText(getString(R.string.self_pickup));
			_tvShippingTo.setVisibility(View.GONE);
		} else {
			_tvShippingToTitle.setText(getString(R.string.shipping_to));
			if (_order.getShippingPhone() != null
					&& _order.getShippingPhone().length() > 0) {
				// With a phone the recipient reads "name (phone)"; an empty or null phone shows
				// the name alone.
				_tvShippingTo.setText(String.format("%s (%s)",
						_order.getShippingTo(), _order.getShippingPhone()));
			} else {
				_tvShippingTo.setText(_order.getShippingTo());
			}
		}

		// A positive subdistrict id adds the subdistrict name after the street, giving "A, B, C -
		// D, E F"; otherwise the format drops that part to "A, C - D, E F".
		if (_order.getShippingSubdistrictID() > 0) {
			_tvShippingAddress.setText(String.format(
					"%s, %s, %s - %s, %s %s", _order.getShippingAddress(),
					_order.getShippingSubdistrictName(),
					_order.getShippingCityName(), _order.getShippingStateName(),
					_order.getShippingCountryName(),
					_order.getShippingPostalCode()));
		} else {
			_tvShippingAddress.setText(String.format("%s, %s - %s, %s %s",
					_order.getShippingAddress(), _order.getShippingCityName(),
					_order.getShippingStateName(),
					_order.getShippingCountryName(),
					_order.getShippingPostalCode()));
		}

		// The dropship block appears only when a sender name is present, and the phone is appended
		// in brackets only when it is non-empty.
		if (_order.getDropShipSender() != null
				&& _order.getDropShipSender().length() > 0) {
			_layoutDropship.setVisibility(View.VISIBLE);
			if (_order.getDropShipPhone() != null
					&& _order.getDropShipPhone().length() > 0) {
				_tvDropshipSender.setText(String.format("%s (%s)",
						_order.getDropShipSender(), _order.getDropShipPhone()));
			} else {
				_tvDropshipSender.setText(_order.getDropShipSender());
			}
			_tvDropshipStore.setText(_order.getDropShipStore());
		} else {
			_layoutDropship.setVisibility(View.GONE);
		}
	}

	/**
	 * Called once from refreshAll during onCreate; it appends rows to the container without
	 * removing existing children, so each item adds a row, its combo lines and a divider.
	 */
	private void refreshCartItems() {
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		int i = 0;
		for (final CartItem cartItem : _order.getCartItems()) {
			View view = getLayoutInflater().inflate(R.layout.cart_item,
					_containerLayout, false);
			_containerLayout.addView(view);

			ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			TextView tvVariant = (TextView) view.findViewById(R.id.tvVariant);

			// Ion loads the photo into the view asynchronously, resized to 240 by 240 and
			// center-cropped.
			Ion.with(ivPhoto).resize(240, 240).centerCrop()
					.load(cartItem.getPhotoUrl());

			// Quantity uses the device locale's number format, so a quantity of 2 shows as "2 x"
			// followed by the name.
			tvName.setText(String.format("%s x %s",
					nf.format(cartItem.getQty()), cartItem.getName()));
			tvName.setTag(i);
			tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The item's extra JSON is parsed as a ProductCombo when the combo id is
					// positive and as a Product otherwise, then passed wrapped by Parceler to the
					// matching detail screen.
					if (cartItem.getProductComboId() > 0) {
						Type type = new TypeToken<ProductCombo>() {
						}.getType();
						ProductCombo productCombo = new Gson().fromJson(
								cartItem.getExtra(), type);

						Intent intent = new Intent(CartReviewActivity.this,
								ProductComboActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("productcombo",
								Parcels.wrap(productCombo));

						intent.putExtras(bundle);

						startActivity(intent);
					} else {
						Type type = new TypeToken<Product>() {
						}.getType();
						Product product = new Gson().fromJson(
								cartItem.getExtra(), type);

						Intent intent = new Intent(CartReviewActivity.this,
								ProductActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("product", Parcels.wrap(product));

						intent.putExtras(bundle);

						startActivity(intent);
					}
				}
			});

			// Price shows as currency id, a space, then the locale-formatted price.
			tvPrice.setText(String.format("%s %s", cartItem.getCurrencyId(),
					nf.format(cartItem.getPrice())));

			if (cartItem.getVariantId() > 0) {
				tvVariant.setText(cartItem.getVariantName());
			} else {
				tvVariant.setVisibility(View.GONE);
			}

			// Combo contents are listed as separate lines directly under their parent row, before
			// the divider, with the variant line hidden when the variant id is not positive.
			if (cartItem.getProductComboId() > 0) {
				for (CartComboItem comboItem : cartItem.getComboItems()) {
					View viewComboItem = getLayoutInflater().inflate(
							R.layout.cart_item_combo_item, _containerLayout,
							false);
					_containerLayout.addView(viewComboItem);

					TextView tvCIName = (TextView) viewComboItem
							.findViewById(R.id.tvName);
					TextView tvCIVariant = (TextView) viewComboItem
							.findViewById(R.id.tvVariant);

					tvCIName.setText(String
							.format("%s %s", nf.format(comboItem.getQty()),
									comboItem.getProductName()));

					if (comboItem.getVariantId() > 0) {
						tvCIVariant.setText(comboItem.getVariantName());
					} else {
						tvCIVariant.setVisibility(View.GONE);
					}
				}
			}

			View viewBottomLine = getLayoutInflater().inflate(
					R.layout.cart_item_bottom_line, _containerLayout, false);
			_containerLayout.addView(viewBottomLine);

			i++;
		}
	}

	/**
	 * Text fields use the order's preformatted amounts; the discount gets a leading minus sign.
	 * Each of discount, shipping and tax rows is hidden when its raw amount is exactly 0.
	 */
	private void refreshCartSummary() {
		_tvSubtotal.setText(_order.getFSubtotal());
		_tvDiscountAmount.setText(String.format("-%s",
				_order.getFDiscountAmount()));
		_tvShippingCost.setText(_order.getFShippingCost());
		_tvTaxAmount.setText(_order.getFTaxAmount());
		_tvTotalAmount.setText(_order.getFTotalAmount());
		_tvTaxLabel.setText(_order.getTaxName());

		if (_order.getDiscountAmount() == 0) {
			_layoutDiscount.setVisibility(View.GONE);
		} else {
			// The label prefers the voucher code over the discount title, for example "Discount
			// (CODE)"; with neither it reads just the discount label.
			if (_order.getDiscountCode() != null
					&& _order.getDiscountCode().length() > 0) {
				_tvDiscountLabel.setText(String.format("%s (%s)",
						getString(R.string.discount), _order.getDiscountCode()));
			} else if (_order.getDiscountTitle() != null
					&& _order.getDiscountTitle().length() > 0) {
				_tvDiscountLabel.setText(String.format("%s (%s)",
						getString(R.string.discount), _order.getDiscountTitle()));
			} else {
				_tvDiscountLabel.setText(getString(R.string.discount));
			}
			_layoutDiscount.setVisibility(View.VISIBLE);
		}

		if (_order.getShippingCost() == 0) {
			_layoutShipping.setVisibility(View.GONE);
		} else {
			_layoutShipping.setVisibility(View.VISIBLE);
		}

		if (_order.getTaxAmount() == 0) {
			_layoutTax.setVisibility(View.GONE);
		} else {
			_layoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void loadPaymentModes() {
		String url = MainActivity.GetAPIUrl("order/paymentmodes");
		// The button is disabled while the request runs so a second press cannot start another
		// request; both outcomes re-enable it.
		_btnPayment.setEnabled(false);
		_btnPayment.setProgress(50);

		// Sends the access token, its encrypted form, the platform and the shipping city id as
		// form fields; the reply is expected to be a JSON array of payment modes.
		Ion.with(this).load(url).setBodyParameter("token", GlobalVars.access_token)
				.setBodyParameter("enc_token", Helper.getEncryptedToken())
				.setBodyParameter("platform", GlobalVars.platform)
				.setBodyParameter("shipping_city_id", String.valueOf(_order.getShippingCityID()))
				.asJsonArray()
				.setCallback(new FutureCallback<JsonArray>() {
					@Override
					public void onCompleted(Exception e, JsonArray result) {
						_btnPayment.setEnabled(true);
						_btnPayment.setProgress(0);
						if (e != null) {
							AppMsg.makeText(
									CartReviewActivity.this,
									getString(R.string.error_load_data),
									AppMsg.STYLE_ALERT).show();
							_btnPayment.setText(R.string.pay_now);
						} else {
							Type type = new TypeToken<List<PaymentMode>>() {
							}.getType();
							// Gson maps the array onto PaymentMode objects, and the dialog's
							// choice returns through onPositiveButtonClicked with
							// LIST_PAYMENT_MODE_REQUEST_CODE.
							_mPaymentModes = new Gson().fromJson(result, type);

							PaymentModeDialogFragment.show(
									CartReviewActivity.this,
									LIST_PAYMENT_MODE_REQUEST_CODE,
									_mPaymentModes, getString(R.string.pay_now));
						}
					}
				});
	}

	private void confirm() {
		String url = MainActivity.GetAPIUrl("order/confirm");
		_btnPayment.setEnabled(false);
		_btnPayment.setProgress(50);

		Gson gson = new Gson();
		// The whole order, including the chosen payment mode and any discount, is serialized into
		// one JSON object, and the auth fields and the typed notes are added beside its own
		// fields.
		JsonObject jsonOrder = gson.toJsonTree(_order).getAsJsonObject();

		jsonOrder.addProperty("token", GlobalVars.access_token);
		jsonOrder.addProperty("enc_token", Helper.getEncryptedToken());
		jsonOrder.addProperty("platform", GlobalVars.platform);
		jsonOrder.addProperty("notes", _edtNotes.getText().toString());

		Ion.with(this).load(url)
				.setJsonObjectBody(jsonOrder)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						_btnPayment.setEnabled(true);
						_btnPayment.setProgress(0);

						if (e != null) {
							AppMsg.makeText(
									CartReviewActivity.this,
									getString(R.string.error_load_data),
									AppMsg.STYLE_ALERT).show();
							_btnPayment.setText(R.string.pay_now);
						} else if (result.has("error")) {
							AppMsg.makeText(CartReviewActivity.this,
									result.get("error").getAsString(),
									AppMsg.STYLE_ALERT).show();
							_btnPayment.setText(R.string.pay_now);
						} else {
							GsonBuilder b = new GsonBuilder();
							// The sales order is parsed with a date pattern of "yyyy-MM-dd
							// HH:mm:ss", which its date strings must match for parsing to succeed.
							b.setDateFormat("yyyy-MM-dd HH:mm:ss");
							Gson gson = b.create();

							Type type = new TypeToken<SalesOrder>() {
							}.getType();
							SalesOrder salesOrder = gson.fromJson(result, type);

							// The flag is true only for payment type id "SN" and is passed to the
							// sales order screen with the parcelled order.
							boolean isVT = salesOrder.getPaymentTypeId()
									.equals("SN");
							Intent intent = new Intent(CartReviewActivity.this,
									SalesOrderActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("is_vt", isVT);
							bundle.putParcelable("sales_order",
									Parcels.wrap(salesOrder));

							intent.putExtras(bundle);
							startActivity(intent);

							// The stored order is cleared after the next screen starts; this
							// screen is not finished here, and onResume closes it once the user
							// comes back to it.
							DataAccess.clearOrder();
							Toast.makeText(getApplicationContext(),
									R.string.your_order_has_been_completed,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Object value) {
		if (requestCode == LIST_PAYMENT_MODE_REQUEST_CODE) {
			if (value != null) {
				PaymentMode paymentMode = (PaymentMode) value;
				// The id set here is what makes the next pay press call confirm instead of
				// reloading modes.
				_order.setPaymentModeId(paymentMode.getId());
				if (paymentMode.getBankName() != null && paymentMode.getBankName().length() > 0) {
					// Modes with a bank name are labelled "type - bank" on one line and "account
					// number account name" on the next; others use just the payment type.
					_order.setPaymentModeName(String.format("%s - %s\n%s %s",
							paymentMode.getPaymentType(), paymentMode.getBankName(),
							paymentMode.getBtAccountNo(), paymentMode.getBtAccountName()));
				} else {
					_order.setPaymentModeName(paymentMode.getPaymentType());
				}
				_order.setPaymentInstructions(paymentMode.getInstructions());
				// The order is saved before the label changes, so the stored order holds the
				// choice that confirm will send.
				_order.save();

				_tvPaymentMode.setText(_order.getPaymentModeName());
			}
		} else if (requestCode == DISCOUNT_VOUCHER_REQUEST_CODE) {
			if (value != null) {
				DiscountVoucher discountVoucher = (DiscountVoucher) value;

				_order.setDiscountCode(discountVoucher.getVoucherCode());
				// recalculate must run after code and amount are set so the totals include the
				// voucher; only the summary is redrawn because header and items are unchanged.
				_order.setDiscountAmount(discountVoucher.getDiscountAmount());
				_order.recalculate();
				_order.save();

				refreshCartSummary();
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
}
