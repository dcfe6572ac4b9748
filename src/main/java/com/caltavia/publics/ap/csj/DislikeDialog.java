/*
 * Builds a plain vertical list dialog from an ad SDK's DislikeInfo: one text row per filter word,
 * then one row for the personalization prompt when there is one. Each row's click handler reads
 * the listener field only at click time, so the setters may be called after construction, as long
 * as it is before the user taps. A null listener just skips the report. Word rows dismiss the
 * dialog after reporting, while the prompt row reports and leaves the dialog open.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * 自定义dislike弹窗: lists the ad's filter words, and the personalization prompt where the info has
 * one. Tapping a word reports it and dismisses the dialog.
 */
public class DislikeDialog extends Dialog {
	private OnDislikeItemClick onDislikeItemClick;
	private OnPersonalizationPromptClick onPersonalizationPromptClick;

	public DislikeDialog(Activity context, DislikeInfo dislikeInfo) {
		super(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		// Rows appear in the SDK's filter-word order, and each listener captures its own final
		// FilterWord.
		for (final FilterWord filterWord : dislikeInfo.getFilterWords()) {
			TextView item = addItem(list, filterWord.getName());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onDislikeItemClick != null) {
						onDislikeItemClick.onItemClick(filterWord);
					}
					dismiss();
				}
			});
		}
		final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
		if (prompt != null) {
			// There is no dismiss here, unlike the word rows, so the dialog stays up after the
			// prompt is reported.
			addItem(list, prompt.getName()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPersonalizationPromptClick != null) {
						onPersonalizationPromptClick.onClick(prompt);
					}
				}
			});
		}
		setContentView(list);
	}

	/**
	 * Appends the row to the list and hands it back so the caller can attach its click handler;
	 * the padding is in pixels.
	 */
	private TextView addItem(LinearLayout list, String text) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setPadding(40, 30, 40, 30);
		list.addView(item);
		return item;
	}

	public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
		this.onDislikeItemClick = onDislikeItemClick;
	}

	public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
		this.onPersonalizationPromptClick = onPersonalizationPromptClick;
	}

	public interface OnDislikeItemClick {
		void onItemClick(FilterWord filterWord);
	}

	public interface OnPersonalizationPromptClick {
		void onClick(PersonalizationPrompt personalizationPrompt);
	}
}
