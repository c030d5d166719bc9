/*
 * Reads a member's orders at one shop and the line items of a single order. Both methods post one
 * identifying field and pass listHandler a TypeToken type for the list, with the listener to
 * receive it.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.constant.Constant;

import java.util.List;

/**
 * 
 * @ClassName: OrderService
 * @Description: 会员在商户的订单及订单明细
 * 
 */
public class OrderService extends BaseService {

	public OrderService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getOrderList
	 * @Description: 会员在某商户的订单, 新的在前, onFinish(list)
	 */
	public void getOrderList(String bid, final GetOneRecordListener<List<OrderListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		// A TypeToken subclass is needed because List<OrderListResp> loses its element type at
		// runtime. getOrderDetail follows the same pattern with OrderDetailListResp.
		post(Constant.ORDER_lIST_URL, true, params, listHandler(new TypeToken<List<OrderListResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: getOrderDetail
	 * @Description: 一张订单的明细, onFinish(list)
	 */
	public void getOrderDetail(String orderno, final GetOneRecordListener<List<OrderDetailListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderno);

		post(Constant.ORDER_DETAIL_URL, true, params, listHandler(new TypeToken<List<OrderDetailListResp>>() {
		}.getType(), listener));
	}
}
