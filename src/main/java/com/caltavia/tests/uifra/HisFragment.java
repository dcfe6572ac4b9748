/*
 * Shows the most recent network test records as a list of inflated rows. The view is inflated once
 * and kept in mView, and every onCreateView, including when the fragment comes back after being
 * replaced, starts a QueryDataTask so the list is rebuilt from the database. The task hands a map
 * back through setDbData, and that map's "list" entry holds one JSONObject per record. Each record
 * fills a copy of the item layout with its type, time, dnsyc, netyc and ws fields.
 */
package com.caltavia.tests.uifra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltavia.tests.R;
import com.caltavia.tests.task.QueryDataTask;
import com.caltavia.tests.ui.MainClick;
import com.caltavia.tests.util.TimeUtil;
import com.caltavia.tests.util.UtilJson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HisFragment extends Fragment implements QueryDataTask.DbDataListener {

    private View mView;
    private LinearLayout fra_his_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view after the fragment was replaced would show stale rows, so the
        // data is reloaded here.
        if (mView != null) {
            loadData();
            return mView;
        }
        mView = inflater.inflate(R.layout.pdd_fra_his, container, false);
        fra_his_list = mView.findViewById(R.id.fra_his_list);
        mView.findViewById(R.id.img_backs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws if the hosting activity does not implement MainClick. The catch
                // drops that exception, and the click then does nothing.
                try {
                    ((MainClick) getActivity()).gotoIndex(1);
                } catch (Exception e) {
                }
            }
        });
        loadData();
        return mView;
    }

    private void loadData() {
        QueryDataTask task = new QueryDataTask(this::setDbData);
        // Returns the newest 100 rows first, ordered by id descending rather than by the entime
        // column.
        String sql = "select * from tbl_test_net order by id desc limit 100";
        task.execute(sql);
    }

    @Override
    public void setDbData(Map dbMap) {
        // Any exception abandons the rows not yet built. Rows already added stay in the list, and
        // the exception is dropped.
        try {
            // Clearing first keeps repeated loads from appending a second copy of the rows.
            fra_his_list.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            List mList = (List) dbMap.get("list");
            if (mList != null && mList.size() > 0) {
                for (int ii = 0; ii < mList.size(); ii++) {
                    JSONObject iItemJson = (JSONObject) mList.get(ii);
                    View iItemView = mInflater.inflate(R.layout.pdd_fra_his_item, null);
                    String iItemType = UtilJson.getString(iItemJson, "type", "");
                    // The type comparison ignores case. Wifi rows keep the layout's default icon
                    // and show the network name; every other type gets the 5G icon and shows the
                    // type text itself.
                    if (iItemType.toLowerCase().equals("wifi")) {
                        TextView mTextView = iItemView.findViewById(R.id.fra_his_item_type_txt);
                        mTextView.setText(UtilJson.getString(iItemJson, "net_name", ""));
                    } else {
                        ImageView mImageView = iItemView.findViewById(R.id.fra_his_item_type_img);
                        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_5g));
                        TextView mTextView = iItemView.findViewById(R.id.fra_his_item_type_txt);
                        mTextView.setText(iItemType);
                    }
                    String iItemTime = TimeUtil.convertTime(UtilJson.getLong(iItemJson, "entime", 0L));
                    // A converted string of 16 or more characters is cut to characters 5 through
                    // 15, which is 11 characters. Shorter strings are left whole.
                    if(iItemTime.length() > 15){
                        iItemTime = iItemTime.substring(5,16);
                    }
                    try {
                        TextView mTextView = iItemView.findViewById(R.id.fra_his_item_time_txt);
                        // The kept text is split around index 5: characters 0 to 4 go to the first
                        // time view and everything after index 5 to the second, dropping the
                        // character at index 5. A string too short for these cuts throws, and the
                        // inner catch leaves the remaining time text unset while the row is still
                        // added.
                        mTextView.setText(iItemTime.substring(0,5));
                        mTextView = iItemView.findViewById(R.id.fra_his_item_time1_txt);
                        mTextView.setText(iItemTime.substring(6));
                    } catch (Exception e) {
                    }
                    TextView mTextView = iItemView.findViewById(R.id.fra_his_item_dns_txt);
                    mTextView.setText(UtilJson.getString(iItemJson, "dnsyc", ""));
                    mTextView = iItemView.findViewById(R.id.fra_his_item_net_txt);
                    mTextView.setText(UtilJson.getString(iItemJson, "netyc", ""));
                    mTextView = iItemView.findViewById(R.id.fra_his_item_sd_txt);
                    // "KB" is appended even when ws is missing, which shows just "KB".
                    mTextView.setText(UtilJson.getString(iItemJson, "ws", "") + "KB");
                    // Rows are inflated without a parent, so their size comes from these params:
                    // full width, and height that wraps the content.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    fra_his_list.addView(iItemView, lp);
                }
            } else {
                // A null or empty list shows a single row with its empty-state line visible and
                // its data line hidden.
                View iItemView = mInflater.inflate(R.layout.pdd_fra_his_item, null);
                iItemView.findViewById(R.id.fra_his_item_line_no).setVisibility(View.VISIBLE);
                iItemView.findViewById(R.id.fra_his_item_line_has).setVisibility(View.GONE);
                fra_his_list.addView(iItemView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
