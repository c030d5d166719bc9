/*
 * A small rounded counter label attached to an existing view. At construction it moves the target
 * into a new FrameLayout that takes the target's slot and layout params, then pins itself to the
 * container's top-right corner. show and hide only toggle visibility, and it starts hidden. The
 * target must already have a ViewGroup parent.
 */
package com.lantebex.weitown.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvador.umi.R;

/**
 * 角标: 把目标 view 包进一个 FrameLayout, 在其右上角叠一个计数。初始隐藏。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Density turns dp into px: an 8 dp radius and 5 dp padding become 16 px and 10 px at
		// density 2.0.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(getResources().getColor(R.color.badge));
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);

		// 目标原来的位置和布局参数交给容器
		ViewGroup group = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The index is read before removal, so the container takes exactly the target's old
		// position.
		int index = group.indexOfChild(target);
		group.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes over the target's original layout params, so the surrounding layout
		// keeps the same space for it.
		group.addView(container, index, lp);
		container.addView(target);
		// The badge is added after the target, so it draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
