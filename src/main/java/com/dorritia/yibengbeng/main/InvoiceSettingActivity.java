/*
 * Lets the user pick an invoice type and content and enter a title; for type 3 the user also
 * enters bank and tax details. The values are saved to the spInvoice preferences, and the type and
 * title are returned to the caller. The radio buttons drive onCheckedChanged, which stores the
 * choice in invoiceType (1, 2 or 3) or in invoiceContent, and calls setlayout to show only the
 * rows that type needs. handleCommit validates against the same invoiceType, writes the
 * preferences in one commit, then sets RESULT_OK with an Intent and finishes.
 */
package com.dorritia.yibengbeng.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.util.BasicTool;

@SuppressLint("InflateParams")
public class InvoiceSettingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private RadioButton rBtnTypePager, rBtnTypeElectric, rBtnTypeNoNeed;
	private RadioButton rBtnContentDetail, rBtnContentOffice,
			rBtnContentSupplies, rBtnContentNull;
	private EditText etInvoiceHead, etBank, etBankAccount, etTaxerCode;
	private LinearLayout linInvoiceHead, linInvoiceContent, linBank,
			linBankAccount, linTaxerCode;
	private TextView tvCommit;
	
	/**
	 * 1 for rBtnTypeNoNeed, 2 for rBtnTypePager, 3 for rBtnTypeElectric; set in onCheckedChanged
	 * and read by setlayout and handleCommit. It is 0 until a type button reports being checked.
	 */
	private int invoiceType;
	/**
	 * The four text values are read from the fields at commit time; invoiceContent instead comes
	 * from the content radio buttons and stays null until one of them is checked.
	 */
	private String invoiceHead, invoiceContent, bankName, bankAccount,
			taxerCode;
	
	/**
	 * Name of the preferences file that handleCommit writes to.
	 */
	public static final String SP_INVOICE = "spInvoice";
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_invoice_setting);
		initView();
	}

	

	/**
	 * Shows the title text and back arrow; clicks on the arrow reach onClick, which finishes.
	 */
	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.tv_title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.setting_invoice_title));
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		rBtnTypePager = (RadioButton) findViewById(R.id.rBtnTypePager);
		rBtnTypeElectric = (RadioButton) findViewById(R.id.rBtnTypeElectric);
		rBtnTypeNoNeed = (RadioButton) findViewById(R.id.rBtnTypeNoNeed);
		rBtnContentDetail = (RadioButton) findViewById(R.id.rBtnContentDetail);
		rBtnContentNull = (RadioButton) findViewById(R.id.rBtnContentNull);
		rBtnContentOffice = (RadioButton) findViewById(R.id.rBtnContentOffice);
		rBtnContentSupplies = (RadioButton) findViewById(R.id.rBtnContentSupplies);
		etInvoiceHead = (EditText) findViewById(R.id.etInvoiceHead);
		etBank = (EditText) findViewById(R.id.etBank);
		etBankAccount = (EditText) findViewById(R.id.etBankAccount);
		etTaxerCode = (EditText) findViewById(R.id.etTaxerCode);
		linInvoiceHead = (LinearLayout) findViewById(R.id.linInvoiceHead);
		linInvoiceContent = (LinearLayout) findViewById(R.id.linInvoiceContent);
		linBank = (LinearLayout) findViewById(R.id.linBank);
		linBankAccount = (LinearLayout) findViewById(R.id.linBankAccount);
		linTaxerCode = (LinearLayout) findViewById(R.id.linTaxerCode);
		tvCommit = (TextView) findViewById(R.id.tvCommit);
		tvCommit.setOnClickListener(this);
		rBtnTypePager.setOnCheckedChangeListener(this);
		rBtnTypeElectric.setOnCheckedChangeListener(this);
		rBtnTypeNoNeed.setOnCheckedChangeListener(this);
		rBtnContentDetail.setOnCheckedChangeListener(this);
		rBtnContentNull.setOnCheckedChangeListener(this);
		rBtnContentOffice.setOnCheckedChangeListener(this);
		rBtnContentSupplies.setOnCheckedChangeListener(this);
		// Set last, after every listener is attached, so that if this changes the check state,
		// onCheckedChanged sets invoiceType to 1 and hides all optional rows through setlayout.
		rBtnTypeNoNeed.setChecked(true);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.tvCommit:
			handleCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the text fields only when an invoice is wanted. Values go into the editor as each
	 * check passes, but an early return skips commit, so a failed check saves nothing. For
	 * example, type 3 with an empty bank account leaves the preferences unchanged.
	 */
	private void handleCommit() {
		SharedPreferences sp = getSharedPreferences(SP_INVOICE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (invoiceType != 1) {
			invoiceHead = etInvoiceHead.getText().toString();
			bankName = etBank.getText().toString();
			bankAccount = etBankAccount.getText().toString();
			taxerCode = etTaxerCode.getText().toString();
			if (!BasicTool.isNotEmpty(invoiceHead)) {
				Toast.makeText(this, getString(R.string.setting_invoice_head_null),
						2000).show();
				return;
			}
			editor.putInt("invoiceType", invoiceType);
			editor.putString("invoiceHead", invoiceHead);
			editor.putString("invoiceContent", invoiceContent);
			// Type 3 also needs bank name, account and tax code, checked in this order; each is
			// written to the editor only after all three pass.
			if (invoiceType == 3) {
				if (!BasicTool.isNotEmpty(bankName)) {
					Toast.makeText(this, getString(R.string.setting_invoice_bank_null),
							2000).show();
					return;
				}
				if (!BasicTool.isNotEmpty(bankAccount)) {
					Toast.makeText(this, getString(R.string.setting_invoice_bank_account_null),
							2000).show();
					return;
				}
				if (!BasicTool.isNotEmpty(taxerCode)) {
					Toast.makeText(this, getString(R.string.setting_invoice_taxer_null),
							2000).show();
					return;
				}
				editor.putString("bankName", bankName);
				editor.putString("bankAccount", bankAccount);
				editor.putString("taxerCode", taxerCode);
			}
		} else {
			// Type 1 stores only the type, and keys from an earlier save stay in place;
			// invoiceHead keeps whatever an earlier attempt read, or null.
			editor.putInt("invoiceType", invoiceType);
		}
		// commit writes synchronously and is the only point where the editor's changes reach the
		// preferences file.
		editor.commit();
		Toast.makeText(this, getString(R.string.setting_invoice_set_success),
				2000).show();
		Intent intent = new Intent();
		// The caller gets invoiceType and invoiceHead; bank details travel only through the
		// preferences.
		intent.putExtra("invoiceType", invoiceType);
		intent.putExtra("invoiceHead", invoiceHead);
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled; the matching unchecked event is ignored.
		if (isChecked) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ico_invoice_select);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set first
			// or the marker would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// Type buttons update invoiceType, redraw the rows and move the select marker to the
			// checked button, clearing it from the other two; content buttons only store the
			// matching string.
			if (buttonView.getId() == R.id.rBtnTypeNoNeed) {
				linInvoiceHead.setVisibility(View.GONE);
				invoiceType = 1;
				setlayout();
				rBtnTypeNoNeed.setCompoundDrawables(drawable, null, null, null);
				rBtnTypeElectric.setCompoundDrawables(null, null, null, null);
				rBtnTypePager.setCompoundDrawables(null, null, null, null);
			} else if (buttonView.getId() == R.id.rBtnTypePager) {
				linInvoiceHead.setVisibility(View.VISIBLE);
				invoiceType = 2;
				setlayout();
				rBtnTypePager.setCompoundDrawables(drawable, null, null, null);
				rBtnTypeElectric.setCompoundDrawables(null, null, null, null);
				rBtnTypeNoNeed.setCompoundDrawables(null, null, null, null);
			} else if (buttonView.getId() == R.id.rBtnTypeElectric) {
				linInvoiceHead.setVisibility(View.VISIBLE);
				invoiceType = 3;
				setlayout();
				rBtnTypeElectric
						.setCompoundDrawables(drawable, null, null, null);
				rBtnTypeNoNeed.setCompoundDrawables(null, null, null, null);
				rBtnTypePager.setCompoundDrawables(null, null, null, null);
			} else if (buttonView.getId() == R.id.rBtnContentNull) {
				invoiceContent = getString(R.string.setting_invoice_content_null);
			} else if (buttonView.getId() == R.id.rBtnContentDetail) {
				invoiceContent = getString(R.string.setting_invoice_content_detail);
			} else if (buttonView.getId() == R.id.rBtnContentOffice) {
				invoiceContent = getString(R.string.setting_invoice_content_office);
			} else if (buttonView.getId() == R.id.rBtnContentSupplies) {
				invoiceContent = getString(R.string.setting_invoice_content_supplies);
			}

		}
	}

	/**
	 * Maps invoiceType to row visibility: 1 hides all five rows, 2 shows title and content, 3
	 * shows all five, and any other value leaves them unchanged.
	 */
	private void setlayout() {
		if (invoiceType == 1) {
			linBank.setVisibility(View.GONE);
			linBankAccount.setVisibility(View.GONE);
			linInvoiceContent.setVisibility(View.GONE);
			linInvoiceHead.setVisibility(View.GONE);
			linTaxerCode.setVisibility(View.GONE);
		} else if (invoiceType == 2) {
			linBank.setVisibility(View.GONE);
			linBankAccount.setVisibility(View.GONE);
			linInvoiceContent.setVisibility(View.VISIBLE);
			linInvoiceHead.setVisibility(View.VISIBLE);
			linTaxerCode.setVisibility(View.GONE);
		} else if (invoiceType == 3) {
			linBank.setVisibility(View.VISIBLE);
			linBankAccount.setVisibility(View.VISIBLE);
			linInvoiceContent.setVisibility(View.VISIBLE);
			linInvoiceHead.setVisibility(View.VISIBLE);
			linTaxerCode.setVisibility(View.VISIBLE);
		}
	}
	
}
