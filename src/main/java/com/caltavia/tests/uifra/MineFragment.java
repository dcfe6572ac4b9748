/*
 * Inflates the "mine" page once, caches it in rootView, and wires three rows to open the feedback,
 * privacy tips and about screens. The cached view is returned on later onCreateView calls, so the
 * listeners set in initView stay attached to it.
 */
package com.caltavia.tests.uifra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.caltavia.tests.R;
import com.caltavia.tests.acui.AboutActivity;
import com.caltavia.tests.acui.FeedBackActivity;
import com.caltavia.tests.acui.PrivacyTipsActivity;

/**
 * Fragment-我的模块
 *
 */
public class MineFragment extends Fragment {

    private View rootView;
    private CenterCrop centerCrop;
    private RoundedCorners roundedCorners;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view skips initView, so the click listeners are attached only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.pdd_fra_more, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView() {
		rootView.findViewById(R.id.more_feed_back_ret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), FeedBackActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// This is the only one of the three launches that carries an extra, "tostr".
		rootView.findViewById(R.id.more_private_xy_ret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), PrivacyTipsActivity.class);
				intent.putExtra("tostr","ysxy");
				getActivity().startActivity(intent);
			}
		});

		// This screen is started through the fragment's own startActivity, while the other two use
		// the host activity's.
		rootView.findViewById(R.id.more_user_xy_ret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), AboutActivity.class);
				startActivity(intent);
			}
		});
    }
}
