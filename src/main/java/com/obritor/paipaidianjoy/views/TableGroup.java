/*
 * Builds a simple grid in code on a TableLayout. Each addRow call appends a 1-pixel horizontal
 * divider, then a TableRow of single-line, centered, equally weighted text cells with a 1-pixel
 * vertical divider before each cell and after the last one. addDivider appends a lone horizontal
 * divider; because addRow draws a divider only above each row, a caller can use it to close the
 * bottom edge.
 */
package com.obritor.paipaidianjoy.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obritor.paipaidianjoy.user.DeviceInfo;

import java.util.List;

/**
 * 简单表格布局控件
 */
public class TableGroup extends TableLayout {
	private Context context;

	private DisplayMetrics displayMetrics;

	public TableGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The display metrics come from DeviceInfo's resources and are stored when the view is
		// constructed.
		Resources resources = DeviceInfo.getAppResources(this.context);
		displayMetrics = resources.getDisplayMetrics();
	}

	// 创建一个纵向的分割线
	private View createVerticalDivider(int color) {
		View view = new View(context);
		// Width 1 pixel and height -1 (MATCH_PARENT), so the line spans the full height of the
		// row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(1, -1);
		view.setLayoutParams(params);
		view.setBackgroundColor(color);
		return view;
	}

	// 创建一个横向的分割线
	private View createHorizontalDivider(int color) {
		View view = new View(context);
		// Width -1 (MATCH_PARENT) and height 1 pixel, so the line spans the full width of the
		// table.
		LayoutParams params = new TableLayout.LayoutParams(-1, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(color);
		return view;
	}

	public final void addDivider(int color) {
		View view = createHorizontalDivider(color);
		addView(view);
	}

	// 添加一行数据
	public final void addRow(List<String> rowdata, int bgColor, int divColor, int textColor) {
		View divView = createHorizontalDivider(divColor);
		addView(divView);
		TableRow tablerow = new TableRow(context);
		tablerow.setBackgroundColor(bgColor);
		// For n strings the row gets 2n+1 children. For example, 3 cells give 4 dividers and 3
		// text views, and an empty list gives a row with a single divider.
		for (String cel : rowdata) {
			tablerow.addView(createVerticalDivider(divColor));
			TextView textView = new TextView(context);
			textView.setText(cel);

			TableRow.LayoutParams lpRow = new TableRow.LayoutParams(-2, -2);
			lpRow.gravity = Gravity.CENTER;
			// A weight of 1 on every cell shares the leftover row width equally among the cells.
			lpRow.weight = 1.0f;
			textView.setLayoutParams(lpRow);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(textColor);
			// setTextSize(float) takes scaled pixels, so this is 14sp. The padding of 5 on each
			// side is in raw pixels.
			textView.setTextSize(14);
			int textPadding = 5;
			textView.setPadding(textPadding, textPadding, textPadding, textPadding);
			textView.setSingleLine(true);
			// Text too long for the cell is cut to one line and ends with an ellipsis.
			textView.setEllipsize(TextUtils.TruncateAt.END);
			tablerow.addView(textView);
		}

		tablerow.addView(createVerticalDivider(divColor));
		addView(tablerow);
	}
}
