/*
 * Stand-in for appkefu's KFCallBack: the chat screen's callbacks, as CustomServiceActivity
 * implements them. The stand-in chat screen calls none of them.
 */
package com.appkefu.lib.interfaces;

public interface KFCallBack {

	Boolean useTopRightBtnDefaultAction();

	void OnChatActivityTopRightButtonClicked();

	void OnECGoodsImageViewClicked(String imageViewURL);

	void OnECGoodsTitleDetailClicked(String titleDetailString);

	void OnECGoodsPriceClicked(String priceString);

	void OnEcGoodsInfoClicked(String callbackId);
}
