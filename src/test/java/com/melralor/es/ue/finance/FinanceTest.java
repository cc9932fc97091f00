/*
 * Checks the finance module of a student's program. It covers paying pending charges through an
 * external payment page, the issued payments, the economic detail, the tuition and billing tabs,
 * and how back and rotation return to the menu. openFinance clears the finance model and the
 * payment result held in FinancePendingListFragment's static fields, then logs in and opens the
 * first program and one menu row. payBoth drives a full payment and comes back to the app from the
 * browser.
 */
package com.melralor.es.ue.finance;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertTrue;

import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.finance.model.FinanceModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Finance of a student: pending charges paid through the stand-in's payment page (unpaid unless a test
 * sets it to paid), issued payments, the economic detail, tuition items and billing months.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	/** Logs in as a student, opens the finance of her program and one row of its menu. */
	private void openFinance(int menuRow) {
		FinanceModel.getInstance().removeModel();
		// Being static, these fields would otherwise keep an earlier test's payment result.
		FinancePendingListFragment.paymentStatus = null;
		FinancePendingListFragment.paymentMessage = null;
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_finance_btn");
		// Row 0 picks the student's first program; menuRow then chooses the section.
		app.row(0);
		app.row(menuRow);
	}

	/** Ticks both pending charges, confirms the total and goes through the payment page back to the app. */
	private void payBoth() {
		app.until(() -> app.describe().contains("Tuition fee - December"));
		app.tapId("finance_pay_btn");
		// Paying with nothing ticked only shows a toast.
		assertTrue(ShadowToast.showedToast("Please select at least one charge to pay."));
		app.tapId("finance_checkbox", 0);
		app.tapId("finance_checkbox", 1);
		app.tapId("finance_pay_btn");
		// The confirmation states the total of both ticked charges.
		assertTrue(app.describe().contains("You are going to pay 1,350 €"));
		app.tapText("OK");
		boolean[] left = {false};
		// The |= keeps the flag true once the VIEW to the local payment page has been seen, even
		// if later descriptions no longer contain it.
		app.until(() -> left[0] |= app.describe().contains("leaves app: android.intent.action.VIEW http://127.0.0.1"));
		// Returns from the browser to the app, which then reports the payment result.
		app.browser();
	}

	@Test
	public void unpaidChargesStayPending() {
		openFinance(0);
		payBoth();
		assertTrue(app.describe().contains("The payment was not completed"));
		app.tapText("OK");
		assertTrue(app.describe().contains("Tuition fee - November"));
	}

	@Test
	public void paidChargesLeaveThePendingListAndShowAsIssued() throws Exception {
		openFinance(0);
		// Makes the server accept the payment before paying.
		app.server().data().put("paymentsAccepted", true);
		payBoth();
		app.until(() -> app.describe().contains("The payment has been completed"));
		app.tapText("OK");
		app.until(() -> !app.describe().contains("Tuition fee - November"));
		app.tapText("Issued");
		// The issued list is read from the model under the program's payments key; it must hold
		// four payments, with the third marked Paid.
		app.until(() -> FinanceModel.getInstance().getPaymentsList("com.melralor.dashStudent-P-GII-PAYMENTS").size() == 4
				&& "Paid".equals(FinanceModel.getInstance().getPaymentsList("com.melralor.dashStudent-P-GII-PAYMENTS").get(2).getStatus()));
	}

	@Test
	public void economicDetailTuitionAndBilling() {
		openFinance(1);
		app.until(() -> app.describe().contains("8,175.00 €"));
		app.tapText("Tuition");
		app.until(() -> app.describe().contains("Software Engineering"));
		assertTrue(app.describe().contains("Tuition is charged on the 5th of each month"));
		app.tapText("Billing");
		app.until(() -> app.describe().contains("September"));
	}

	@Test
	public void backFromASwitchedTabReturnsToTheMenu() {
		openFinance(0);
		app.tapText("Issued");
		// Waits for the issued tab's content before going back.
		app.until(() -> app.describe().contains("Banco Ejemplo"));
		app.back();
		assertTrue(app.describe().contains("Economic information"));
	}

	@Test
	public void turningTheScreenInATabSectionStartsAgainFromTheMenu() {
		openFinance(0);
		app.until(() -> app.describe().contains("Tuition fee - November"));
		app.rotate();
		assertTrue(app.describe().contains("Economic information"));
		app.back();
		// From the menu, back leaves finance for the program picker.
		assertTrue(app.current() instanceof ProgramListActivity);
	}
}
