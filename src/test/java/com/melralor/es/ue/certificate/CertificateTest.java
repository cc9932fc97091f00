package com.melralor.es.ue.certificate;

import static com.melralor.es.ue.publicinfo.LoginTest.fragment;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.RequestModel;
import com.melralor.start.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Certificates of an alumna: her requests (a delivered one sent by e-mail), the cart and the payment
 * through the stand-in's payment page, which answers unpaid unless a test sets it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	/** Logs in as an alumna with two programs and opens the certificates of the first one. */
	private void openCertificates() {
		CertificateModel.getInstance().removeModel();
		RequestModel.getInstance().removeModel();
		CertificateShoppingCartModel.getInstance().removeModel();
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("dash_certificates_btn");
		app.row(0);
		app.until(() -> app.describe().contains("Request R-1001"));
	}

	@Test
	public void deliveredCertificateIsSentByEmail() {
		openCertificates();
		app.row(0);
		app.tapText("Send by e-mail");
		app.type("email", "elena@example.org");
		app.tapId("send_email_certificate");
		app.until(() -> app.describe().contains("has been sent to your e-mail"));
		JSONObject sent = app.server().data().optJSONArray("sentEmails").optJSONObject(0);
		assertEquals("elena@example.org", sent.optString("to"));
		assertEquals("DOC-5501", sent.optString("docId"));
	}

	/** Adds the transcript in two languages with two legalized copies and goes to the payment screen. */
	private void orderTranscript() {
		app.tapText("Request certificates");
		app.until(() -> app.describe().contains("Academic transcript"));
		app.row(0);
		app.tapId("language_english_check");
		app.tapId("legalized_check");
		app.type("copy_legalized_edit_text", "2");
		app.tapId("add_certificate");
		app.row(0);
		assertTrue(app.describe().contains("already in the shopping cart"));
		app.tapText("OK");
		app.tapId("shopping_cart_layout");
		// 30 a language, and 15 a legalized copy, a program (she has two) and a language
		assertTrue(app.describe().contains("180  €"));
		app.tapId("request_certificate");
		app.type("motive", "Work permit");
		app.row(1, "spinner_shipping_address");
		app.tapId("save_certificate");
		app.tapId("payment_certificate");
		boolean[] left = {false};
		app.until(() -> left[0] |= app.describe().contains("leaves app: android.intent.action.VIEW http://127.0.0.1"));
	}

	@Test
	public void unpaidOrderShowsPendingAndEmptiesTheCart() {
		openCertificates();
		orderTranscript();
		app.browser();
		assertTrue(app.describe().contains("The payment was not completed"));
		app.tapText("OK");
		app.until(() -> app.describe().contains("Pending payment"));
		assertEquals(0, CertificateShoppingCartModel.getInstance().getCertificateList(CertificateActivity.key + "-CERTIFICATES").size());
	}

	@Test
	public void aReturnLinkWithoutItsStatusIsUnpaid() {
		openCertificates();
		orderTranscript();
		RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("ueMobile://payment"))
				.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); // the browser's link back, with no extras
		app.until(() -> app.describe().contains("The payment could not be completed"));
		app.tapText("OK");
		app.until(() -> app.describe().contains("Pending payment"));
	}

	@Test
	public void paidOrderIsInProcess() throws Exception {
		openCertificates();
		orderTranscript();
		app.server().data().put("paymentsAccepted", true);
		app.browser();
		assertTrue(app.describe().contains("The payment has been completed"));
		app.tapText("OK");
		app.until(() -> app.describe().contains("In process"));
	}

	@Test
	public void swipedRowIsEditedAndDeletedAndAFreeCertificateIsRequested() {
		openCertificates();
		app.tapText("Request certificates");
		app.until(() -> app.describe().contains("Academic transcript"));
		app.row(2);
		app.tapId("add_certificate");
		app.row(0);
		app.tapId("add_certificate");
		app.tapText("Requested"); // the cart is opened from the requests, which show again after OK
		app.tapId("shopping_cart_layout");
		app.swipe("swipe", 1);
		app.tapText("Edit");
		assertTrue(app.describe().contains("Academic transcript"));
		app.tapId("language_english_check");
		app.tapId("edit_certificate");
		assertTrue(app.describe().contains("60  €"));
		app.swipe("swipe", 1);
		app.tapText("Delete");
		app.tapId("request_certificate");
		app.tapId("save_certificate");
		app.tapText("Request");
		app.until(() -> app.describe().contains("Your request has been registered"));
		app.tapText("OK");
		app.until(() -> app.describe().contains("Request R-5001\n  Requested"));
	}
}
