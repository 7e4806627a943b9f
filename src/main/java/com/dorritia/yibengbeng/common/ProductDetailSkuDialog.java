/*
 * Ties a product detail fragment to a Dialog styled with showDialogTheme; the no-argument
 * constructor leaves both null.
 */
package com.dorritia.yibengbeng.common;

import android.app.Dialog;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.frag.ProductDetailFrag;

public class ProductDetailSkuDialog {

	private ProductDetailFrag frag;
	private Dialog dialog;

	public ProductDetailSkuDialog() {
	}

	public ProductDetailSkuDialog(ProductDetailFrag frag) {
		this.frag = frag;
		dialog = new Dialog(frag.getActivity(), R.style.showDialogTheme);
	}
}
