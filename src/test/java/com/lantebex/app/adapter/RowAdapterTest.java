/*
 * Checks row adapters built from Gson-parsed JSON: the two search keyword adapters, whose rows
 * share the txt_communityName view; the delivery point adapter's call button; and how a recycled
 * row clears the image of a previous item. Each test calls getView directly and inspects the
 * returned row. The call button test builds a real Activity so that Robolectric can record the
 * intents it starts.
 */
package com.lantebex.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.NearbyExpressDeliveryResp;
import com.lantebex.app.entity.TopSearchResp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows that reuse pop_community_item, and the delivery point's call button. */
@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void searchKeywordRowsFillTheCommunityRowAndLayOut() {
		SearchCardTopAdapter top = new SearchCardTopAdapter(context, new ArrayList<TopSearchResp>(
				Arrays.asList(new Gson().fromJson("[{'key':'奶茶'}]", TopSearchResp[].class))));
		View row = top.getView(0, null, new FrameLayout(context));
		TextView key = (TextView) row.findViewById(R.id.txt_communityName);
		// The row is measured at most 480 px wide before the keyword's LinearLayout gravity is
		// expected to be LEFT.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		assertEquals("奶茶", key.getText().toString());
		assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) key.getLayoutParams()).gravity);

		SearchCardHistoryAdapter history = new SearchCardHistoryAdapter(context, new ArrayList<String>(Arrays.asList("咖啡", "面包")));
		// Position 1 shows that the history adapter binds the string at that index rather than the
		// first one.
		View second = history.getView(1, null, new FrameLayout(context));
		assertEquals("面包", ((TextView) second.findViewById(R.id.txt_communityName)).getText().toString());
	}

	@Test
	public void deliveryPointCallButtonDialsOnlyAKnownNumber() {
		// Robolectric records the activities started through this Activity, so it is given to the
		// adapter as its context.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		NearbyExpressDeliveryPlaceAdapter adapter = new NearbyExpressDeliveryPlaceAdapter(screen,
				new ArrayList<NearbyExpressDeliveryResp>(Arrays.asList(new Gson().fromJson(
						"[{'shopname':'菜鸟驿站','address':'北门','tel':''},{'shopname':'顺丰','tel':'02088886666'}]",
						NearbyExpressDeliveryResp[].class))),
				ImageLoader.getInstance(), new DisplayImageOptions.Builder().build());
		View noNumber = adapter.getView(0, null, new FrameLayout(context));
		assertEquals("菜鸟驿站", ((TextView) noNumber.findViewById(R.id.txt_name)).getText().toString());
		// An empty tel is expected to start nothing, so no started activity is recorded.
		noNumber.findViewById(R.id.btn_call).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.btn_call).performClick();
		// A known number expects ACTION_DIAL with a tel: URI, which opens the dialer without
		// placing the call.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02088886666", dial.getDataString());
	}

	@Test
	public void aRecycledRowWithoutAnImageDropsThePreviousItemsImage() {
		// A separate drawable set as showImageForEmptyUri lets assertSame prove the row shows
		// exactly the empty-URI image.
		Drawable empty = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		NearbyExpressDeliveryPlaceAdapter points = new NearbyExpressDeliveryPlaceAdapter(context,
				new ArrayList<NearbyExpressDeliveryResp>(Arrays.asList(new Gson().fromJson("[{'shopname':'菜鸟驿站','imageurl':''}]",
						NearbyExpressDeliveryResp[].class))),
				ImageLoader.getInstance(), new DisplayImageOptions.Builder().showImageForEmptyUri(empty).build());
		View row = points.getView(0, null, new FrameLayout(context));
		ImageView icon = (ImageView) row.findViewById(R.id.img_icon);
		// Puts an image on the row as if it still showed an earlier item.
		icon.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Passing the row back as convertView rebinds it; with an empty imageurl, the earlier
		// bitmap is expected to give way to the empty-URI drawable.
		points.getView(0, row, new FrameLayout(context));
		assertSame(empty, icon.getDrawable());

		SearchCardListAdapter cards = new SearchCardListAdapter(context, new ArrayList<CardStoreResp>(Arrays.asList(
				new Gson().fromJson("[{'bizcard':{'cardname':'饭堂','frontimageurl':'none'}}]", CardStoreResp[].class))));
		row = cards.getView(0, null, new FrameLayout(context));
		ImageView front = (ImageView) row.findViewById(R.id.imageview);
		front.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Given the frontimageurl "none", the card adapter is expected to show the placeholder2
		// resource on the recycled row.
		cards.getView(0, row, new FrameLayout(context));
		assertEquals(R.drawable.placeholder2, shadowOf(front.getDrawable()).getCreatedFromResId());
	}
}
