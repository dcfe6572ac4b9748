/*
 * Runs a download speed test and shows it on a gauge. A click on start_btn resets the shared
 * speedTestInfo, sets the volatile flag, starts an async DNS and network delay lookup, and starts
 * two threads. DownloadThread reads one fixed URL byte by byte and updates the byte count and
 * speed, while GetInfoThread samples those once per second and posts 0x123 messages to handler.
 * handler rotates the needle and shows the current and average speed; on 0x100 it stores one
 * record with the network names, delays and average speed, and on 0x101 it fades in the result
 * line. The worker threads change views only through handler.
 */
package com.caltavia.tests.uifra;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.csj.ShowInsAd;
import com.caltavia.publics.util.PdtLog;
import com.caltavia.tests.R;
import com.caltavia.tests.bean.SpeedTestInfo;
import com.caltavia.tests.db.DbConst;
import com.caltavia.tests.db.DbOperatorListener;
import com.caltavia.tests.task.GetNetDnsAsyncTask;
import com.caltavia.tests.task.SaveDataTask;
import com.caltavia.tests.ui.MainClick;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TestNetFragment extends Fragment {
    private View rootView;
    /**
     * Needle angle at the end of the last rotation; each new rotation starts from it, so the
     * needle moves on from where it stopped instead of jumping back to 0.
     */
    private int last_degree = 0;
    private int cur_degree;
    /**
     * 测试按钮
     */
    private Button btn;
    private TextView tv_now_speed, tv_ave_speed;
    private ImageView needle;
    /**
     * 是否正在测速
     */
    private volatile boolean flag;

    /**
     * 当前测试网络名称
     */
    private String net_name;
    /**
     * Type name of the active network, or null when there is none; it is stored in the saved
     * record's type column.
     */
    private String net_type_name;
    /**平均网速*/
    private String avg_speed;
    /**
     * Delay texts from GetNetDnsAsyncTask's callback, shown in home_dns_txt and home_net_txt and
     * saved with the record; if the callback has not run when the test finishes, they still hold
     * the previous test's values or null.
     */
    private String dnsyc,netyc;
    /**
     * Shared by the click handler and both threads: DownloadThread writes hadfinishByte, speed and
     * totalByte, and GetInfoThread reads them.
     */
    private SpeedTestInfo speedTestInfo;

    /**
     * home_msg_line is hidden by the back button and faded in by showResultLine; home_msg_text
     * shows the speed in M computed in handler.
     */
    private TextView home_msg_text;
    private LinearLayout home_msg_line;
    private LinearLayout home_msg_bls_line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so returning it early skips initView
        // and loadBls and no listener is added twice.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.pdd_fra_test_net, container, false);
        //初始化控件
        initView();
        loadBls();
        return rootView;
    }

    private void loadBls() {
        try {
            // Any exception from these calls is dropped, so the speed test view still appears.
            if (PddStar.get().isad()) {
                //banner广告
                PddStar.get().getCsjBls().loadAd(getActivity(), rootView.findViewById(R.id.fra_dcjk_bls_line), PddStar.get().gother(PddConst.PDD_BANN_CODE), 600, 120);
                //插屏广告，30%概率展示
                if (((int) (Math.random() * 100)) < 30) {
                    new ShowInsAd().star(getActivity(), PddStar.get().gother(PddConst.PDD_INS_CODE), 300, 300);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        speedTestInfo = new SpeedTestInfo();
        home_msg_bls_line = rootView.findViewById(R.id.home_msg_bls_line);
        home_msg_line = rootView.findViewById(R.id.home_msg_line);
        home_msg_text = rootView.findViewById(R.id.home_msg_text);
        needle = rootView.findViewById(R.id.needle);
        tv_now_speed = rootView.findViewById(R.id.tv_now_speed);
        tv_ave_speed = rootView.findViewById(R.id.tv_ave_speed);
        btn = rootView.findViewById(R.id.start_btn);

        rootView.findViewById(R.id.show_msg_ad_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_msg_line.setVisibility(View.GONE);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until handler gets 0x100 or the download fails, so no
                // second test starts while one is running.
                btn.setText("测 速 中 ...");
                flag = true;
                btn.setEnabled(false);
                //得到网络信息
                NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // No active network gives null, and the names stay empty.
                net_name = info == null ? null : info.getExtraInfo();
                net_type_name = info == null ? null : info.getTypeName();
                //异步获取dns和网络延迟
                GetNetDnsAsyncTask netDnsAsyncTask = new GetNetDnsAsyncTask(new GetNetDnsAsyncTask.CallBack() {
                    @Override
                    public void result(String dnsyc,String netyc) {
                        TestNetFragment.this.dnsyc = dnsyc;
                        TestNetFragment.this.netyc=netyc;
                        TextView dnstxt= rootView.findViewById(R.id.home_dns_txt);
                        dnstxt.setText("DNS延迟:"+TestNetFragment.this.dnsyc);
                        TextView nettxt= rootView.findViewById(R.id.home_net_txt);
                        nettxt.setText("网络延迟:"+TestNetFragment.this.netyc);
                    }
                });
                netDnsAsyncTask.execute();
                // Reset before the threads start so GetInfoThread's loop sees a fresh count;
                // 451293 is only the starting total, which DownloadThread replaces with the
                // response's content length.
                speedTestInfo.hadfinishByte = 0;
                speedTestInfo.speed = 0;
                speedTestInfo.totalByte = 451293;
                // DownloadThread produces the counts that GetInfoThread samples, and both loops
                // stop when flag is false.
                new DownloadThread().start();
                new GetInfoThread().start();
            }
        });


        rootView.findViewById(R.id.go_to_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure, such as an activity that is not a MainClick, is dropped and the
                // click does nothing.
                try {
                    ((MainClick) getActivity()).gotoIndex(3);
                } catch (Exception ee) {
                }

            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                tv_now_speed.setText("当前速度:" + msg.arg1 + "KB/S");
                tv_ave_speed.setText("平均速度:" + msg.arg2 + "KB/S");
                avg_speed = msg.arg2 + "";
                startAnimation(msg.arg1);
                // Average KB/s divided by 100, at least 1, then divided by 0.8 and truncated: arg2
                // 500 gives 5, then 6.25, shown as 6M; arg2 50 gives 0, raised to 1, then 1.25,
                // shown as 1M.
                int msgkb = msg.arg2 / 100;
                if (msgkb <= 0) {
                    msgkb = 1;
                }
                msgkb = (int) (msgkb / 0.8);
                home_msg_text.setText("您当前的网速为:" + msgkb + "M");
            }
            // Sent only by GetInfoThread when every expected byte has arrived; it resets the gauge
            // and button and inserts one row.
            if (msg.what == 0x100) {
                tv_now_speed.setText("当前速度:0KB/S");
                startAnimation(0);
                btn.setText("开始测试");
                btn.setEnabled(true);
                //插入数据
                SaveDataTask saveDataTask = new SaveDataTask(new DbOperatorListener() {
                    @Override
                    public void NoticeDbStatus(boolean isSuccess, Object... temp_msg) {
                    }
                });
                ContentValues contentValues = new ContentValues();
                // entime is milliseconds since the epoch; ws is the last average KB/s shown,
                // stored as text.
                contentValues.put("entime", System.currentTimeMillis());
                contentValues.put("type", net_type_name);
                contentValues.put("net_name", net_name);
                contentValues.put("dnsyc", dnsyc);
                contentValues.put("netyc", netyc);
                contentValues.put("ws", avg_speed);
                saveDataTask.execute(DbConst.TABLE_NAME, contentValues);
            } else if (msg.what == 0x101) {
                showResultLine();
            }
        }
    };

    private void showResultLine() {
        try {
            PddStar.get().isad();
        } catch (Exception e) {
            PdtLog.d("获取banner失败:" + e.getMessage());
        }
        // Fades the result line in from transparent to opaque over 500 ms.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        home_msg_line.setVisibility(View.VISIBLE);
        home_msg_line.startAnimation(animationSet);
    }

    /*
     * 根据当前下载速度，来设置指针旋转角度
     * */
    private void startAnimation(int speed) {
        cur_degree = getDegree(speed);
        // The pivot is the needle's right edge at half its height, and setFillAfter keeps the
        // needle at cur_degree after the 1000 ms rotation.
        RotateAnimation animation = new RotateAnimation(last_degree, cur_degree,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        // Stored before the animation starts so the next call rotates from this angle.
        last_degree = cur_degree;
        needle.startAnimation(animation);
    }

    /*
     * 根据具体速度，计算指针应该旋转的角度
     * */
    private int getDegree(double speed) {
        // Piecewise linear in KB/s: 0-512 maps to 0-60, 512-1024 to 60-90, 1024-10240 to 90-180,
        // and anything higher to 180. For example, 768 gives 60+256*15/256=75 and 2048 gives
        // 90+1024*90/9216=100. A negative speed fails every range and also gives 180.
        double degree = 0.0;
        if (speed >= 0 && speed <= 512) {
            degree = speed * 15 / 128;
        } else if (speed >= 512 && speed <= 1024) {
            degree = 60 + (speed - 512) * 15 / 256;
        } else if (speed >= 1024 && speed <= 1024 * 10) {
            degree = 90 + (speed - 1024) * 90 / (1024 * 9);
        } else {
            degree = 180;
        }
        // Truncated toward zero, so 100 KB/s gives 100*15/128=11.72 and returns 11.
        return (int) degree;
    }

    /**
     * Samples once per second until all expected bytes have arrived or flag is false; the average
     * is the mean of the per-second samples, not total bytes over total time.
     */
    class GetInfoThread extends Thread {
        public void run() {
            //记录总共的网速
            double avg_speed = 0.0;
            double avg_speed_count = 0.0;
            try {
                while (speedTestInfo.hadfinishByte < speedTestInfo.totalByte && flag) {
                    Thread.sleep(1000);
                    avg_speed += speedTestInfo.speed;
                    avg_speed_count++;
                    Message msg = new Message();
                    // The cast binds to speed before the division; for example, speed 250000 bytes
                    // per second gives arg1 244 KB/s.
                    msg.arg1 = (int) speedTestInfo.speed / 1024;
                    msg.arg2 = (int) (avg_speed / avg_speed_count) / 1024;//平均网速
                    msg.what = 0x123;
                    handler.sendMessage(msg);
                }
                // Requires exact equality and flag still true, so a failed download, which clears
                // flag, saves nothing; after a reply of unknown length, totalByte is set to the
                // byte count, which makes the two equal.
                if (speedTestInfo.hadfinishByte == speedTestInfo.totalByte && flag) {
                    //下载完成了
                    handler.sendEmptyMessage(0x100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the body one byte per read() call and updates hadfinishByte and the speed since start;
     * the loop also stops as soon as flag is false.
     */
    class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL("http://203.0.113.14/test/1.gif");
                URLConnection conn = url.openConnection();
                //得到总字节数; a reply without a length (-1) is sampled until its body ends, and the
                // bytes read then become the total
                int length = conn.getContentLength();
                speedTestInfo.totalByte = length < 0 ? Integer.MAX_VALUE : length;
                InputStream is = conn.getInputStream(); //获取下载的流
                //记录起始时间
                long start = System.currentTimeMillis();
                while ((is.read() != -1) && flag) {
                    speedTestInfo.hadfinishByte++;
                    long interTime = System.currentTimeMillis() - start;//计算花费的时间
                    if (interTime == 0) {
                        // In the first millisecond no time has elapsed, so a fixed 1000 is used to
                        // avoid dividing by zero.
                        speedTestInfo.speed = 1000;
                        continue;
                    }
                    //计算网速,单位为字节每秒
                    speedTestInfo.speed = (speedTestInfo.hadfinishByte / interTime) * 1000;
                }
                if (length < 0) {
                    speedTestInfo.totalByte = speedTestInfo.hadfinishByte;
                }
                is.close();
                // Sent after the stream is read to its end or flag turns false; 0x0101 equals
                // 0x101, so handler fades in the result line.
                handler.sendEmptyMessage(0x0101);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download ends the test: the sampler stops, nothing is saved and the
                // button is offered again.
                flag = false;
                // Runs on handler's thread, because views cannot be changed from this worker
                // thread.
                handler.post(() -> {
                    btn.setText("开始测试");
                    btn.setEnabled(true);
                });
            }
        }
    }

}
