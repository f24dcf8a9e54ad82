/*
 * Offers an app update, downloads the new APK in parallel byte ranges that can be resumed, and
 * then launches the system installer. onCreate reads the version entity from Platform to get the
 * download URL and a version-specific file name. When the view appears, it fetches the package
 * size and picks one of three panels: start download, progress, or install. A download sizes and
 * preallocates the target file, then splits it across threadCount DownLoadThread workers. Each
 * worker writes its own range and keeps a byte count in a numbered .txt file so a later run can
 * resume. Workers post numbered messages to handler, which updates the percent, speed, size and
 * visible panel.
 */
package com.game.sdk.reconstract.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.Platform;
import com.game.sdk.reconstract.model.NewVersionCheckResultEntity;
import com.game.sdk.reconstract.presenter.UserPresenter;
import com.game.sdk.reconstract.utils.ULogUtil;
import com.gm88.gmutils.ToastHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressLint("HandlerLeak")
public class NewDownloadTipsFragment extends UserBaseFragment implements View.OnClickListener {
    private TextView exitOrCancelTv;
    private NewVersionCheckResultEntity entity;
    private String mTips = "尊敬的用户，您好：\n\n系统已经检测到最新的游戏版本更新，为了获得最新的游戏体验，请更新至最新版本！";
    private TextView newVersionTipTv;
    private TextView downLoadingTv;
    private ProgressBar downloadingPB;
    private TextView downloadingTipsTv;
    private TextView installTv;
    private ImageView mKefu;
    /**
     * fileName and path are set in onCreate and read by every worker thread. path is also the lock
     * object that guards the shared counters.
     */
    String fileName = "";
    String path = "";
    private int downloadSpeed = 0;
    private TextView downApkSize;
    private LinearLayout ll_downloading;
    private LinearLayout ll_downtips;
    private LinearLayout ll_install;
    /**
     * Panel ids for showLlView: the start or continue button, the progress info, and the install
     * prompt.
     */
    private final int _LL_DOWNLOADING = 1, _LL_DOWNTIPS = 2, _LL_INSTALL = 3;
    private TextView downloadingSpeedTipsTv;
    /**
     * startTime anchors the average speed, and lastSpeedTime limits speed refreshes to one per
     * second.
     */
    private long startTime;
    private long lastSpeedTime;
    /**
     * File size from the download response, kept so message 3 can fill the bar completely.
     */
    private int pbMax;

    public NewDownloadTipsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = Platform.getInstance().getVersionEntity();
        path = entity.getDownload_url();
        // The name embeds the SDK version, version code and version name. An APK left from a
        // different version therefore has another name and is not offered for install. For
        // example, sdk 2, code 15 and name 1.5 give GM-2-15-1.5-MG.apk.
        fileName = "GM-" + entity.getSdk_version() + "-" + entity.getVersion_code() + "-" + entity.getVersion_name() + "-MG.apk";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("dialog_download_guaimao2"), null, false);
        newVersionTipTv = (TextView) view.findViewById(getIdByName("tv_downloading_tips_msg"));
        exitOrCancelTv = (TextView) view.findViewById(getIdByName("exit_app"));
        downLoadingTv = (TextView) view.findViewById(getIdByName("down_apk"));
        installTv = (TextView) view.findViewById(getIdByName("start_install"));
        downloadingPB = (ProgressBar) view.findViewById(getIdByName("pb_downloading_progress_gm"));
        downloadingTipsTv = (TextView) view.findViewById(getIdByName("tv_downloading_progress_guaimao"));
        downApkSize = (TextView) view.findViewById(getIdByName("tv_downloading_loading"));
        downloadingSpeedTipsTv = (TextView) view.findViewById(getIdByName("tv_downloading_loading_speed"));
        ll_downloading = (LinearLayout) view.findViewById(getIdByName("ll_startdown"));
        ll_downtips = (LinearLayout) view.findViewById(getIdByName("ll_downinfo"));
        ll_install = (LinearLayout) view.findViewById(getIdByName("ll_downover"));
        mKefu = (ImageView) view.findViewById(getIdByName("download_kf"));
        exitOrCancelTv.setOnClickListener(this);
        downLoadingTv.setOnClickListener(this);
        installTv.setOnClickListener(this);
        mKefu.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (entity != null) {
            // The size lookup runs on its own thread and reports back through message 4,
            // independently of the panel chosen below.
            getApkSize();
            newVersionTipTv.setText(mTips);
            if (checkHasNewApk()) { //如果本地已有最新的apk安装包,直接弹出提示安装界面.
                // The APK file is preallocated at full length before any bytes arrive, so its
                // presence alone does not mean it is complete. A leftover 0.txt record marks an
                // unfinished download, which falls through to the download panel instead.
                if (!checkNeed2Downleft()) {
                    showLlView(_LL_INSTALL);
                    return;
                }
            }
            // type 1 and type 2 only change the label here, and onClick gives them different
            // actions. Any other value keeps the label from the layout.
            if (entity.type == 1) {
                exitOrCancelTv.setText("取消");
            } else if (entity.type == 2) {
                exitOrCancelTv.setText("退出游戏");
            }
            showLlView(_LL_DOWNLOADING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relabels the start button as a continue button whenever a resumable download record
        // exists.
        if (checkNeed2Downleft()) {
            downLoadingTv.setText("继续下载");
        }
    }

    /**
     * After a known id, exactly one of the three panels is visible. An unknown id changes nothing.
     */
    private void showLlView(int showLayout) {
        switch (showLayout) {
            case _LL_DOWNLOADING:
                ll_downloading.setVisibility(View.VISIBLE);
                ll_downtips.setVisibility(View.GONE);
                ll_install.setVisibility(View.GONE);
                break;
            case _LL_DOWNTIPS:
                ll_downloading.setVisibility(View.GONE);
                ll_downtips.setVisibility(View.VISIBLE);
                ll_install.setVisibility(View.GONE);
                break;
            case _LL_INSTALL:
                ll_downloading.setVisibility(View.GONE);
                ll_downtips.setVisibility(View.GONE);
                ll_install.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 禁用返回键
    @Override
    protected void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == exitOrCancelTv.getId()) {
            // type 2 opens the quit dialog and keeps this screen. type 1 finishes the activity and
            // opens login. Other types do nothing.
            if (entity.type == 2) {
                Platform.getInstance().showQuitDialog(getContext());
            } else if (entity.type == 1) {
                finishActivity();
                UserPresenter.showLoginActivity(Platform.getInstance().getContext());
            }
        } else if (v.getId() == downLoadingTv.getId()) {
            // Switches to the progress panel before the worker starts, so failure message 5 can
            // switch back to the start panel.
            showLlView(_LL_DOWNTIPS);
            startDownLoading();
        } else if (v.getId() == installTv.getId()) {
            startInstall();
        } else if (v.getId() == mKefu.getId()) {
            startActivity(new Intent(getContext(), NewServiceH5Activity.class));
        }
    }

    private void startInstall() {
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(dir, fileName);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".gmfileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            getContext().startActivity(intent);
        } else {
            // Reached when the target file is missing, for example after it was deleted from
            // external storage.
            ToastHelper.toast(getContext(), "安装包文件丢失，请重新下载");
        }
    }

    /**
     * Sends a separate GET only to read Content-Length. It is passed as message 4 and is not used
     * by the download itself.
     */
    private void getApkSize() {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Only a 200 response reports a size. Other codes and exceptions leave the
                    // size text unchanged.
                    int code = conn.getResponseCode();
                    if (code == 200) { //请求成功
                        int fileSize = conn.getContentLength();
                        Message message = new Message();
                        message.what = 4;
                        message.obj = fileSize;
                        handler.sendMessage(message);
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void startDownLoading() {
        startTime = (System.currentTimeMillis());
        lastSpeedTime = System.currentTimeMillis();
        // finishedThread is static, so it is reset before any worker can increment it.
        // currentProgress restarts at zero, and resumed workers add their recorded bytes back.
        finishedThread = 0;
        currentProgress = 0;
        new Thread() {
            public void run() {
                try {
                    //1. 使用HttpURLConnection类建立网络连接
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //2. 设置网络连接参数
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    //3. 获取连接响应码,如果是200, 说明成功了
                    int code = conn.getResponseCode();
                    if (code == 200) { //请求成功
                        //4. 获取更新的文件的大小
                        int fileSize = conn.getContentLength();

                        pbMax = fileSize;
                        downloadingPB.setMax(fileSize);
                        //5. 给外部存储卡创建一个和要更新的文件大小一样大的文件
                        File dir = Environment.getExternalStorageDirectory();
                        File file = new File(dir, fileName);
                        // Preallocating lets each worker seek straight to its own offset in the
                        // one shared file. setLength to the same length keeps existing contents,
                        // so a resumed download keeps the bytes already written.
                        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                        //6. 设置RandomAccessFile的大小
                        raf.setLength(fileSize);
                        raf.close();
                        //7. 分别启动多个线程去下载服务器上的文件的不同的地方给到文件中
                        //7.1 计算出每个线程下载的文件的大小
                        int threadSize = fileSize / threadCount; //每个线程下载的东西的大小
                        // With fileSize 10 and threadCount 3, threadSize is 3 and the ranges are
                        // 0-2, 3-5 and 6-9. The last range absorbs the remainder.
                        for (int i = 0; i < threadCount; i++) {
                            int startIndex = i * threadSize;
                            int endIndex = (i + 1) * threadSize - 1;
                            if (i == (threadCount - 1)) { //让最后一个线程下载的结束位置是文件结束的东西.
                                endIndex = fileSize - 1;
                            }

                            new DownLoadThread(startIndex, endIndex, i).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure before the workers start shows the failure toast and returns to
                    // the start panel.
                    handler.sendEmptyMessage(5);
                }

            }

        }.start();
    }

    /**
     * Total bytes present in the file across all workers. It is updated under the path lock and
     * pushed into the progress bar.
     */
    int currentProgress;

    /**
     * Downloads one inclusive byte range, startIndex to endIndex, into the shared file at the
     * matching offset. It keeps this thread's byte count in <threadId>.txt in external storage.
     */
    class DownLoadThread extends Thread {
        int startIndex;
        int endIndex;
        int threadId;

        public DownLoadThread(int startIndex, int endIndex, int threadId) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.threadId = threadId;
        }

        @Override
        public void run() {
            try {
                //1. 从本地记录文件中读取该线程已经下载的数据的大小
                //当前位置+本地文件中的数值表示当前线程要下载的真正开始点
                File file = new File(Environment.getExternalStorageDirectory(), threadId + ".txt");
                int recorded = 0; //中断前已下载的大小
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    //已经下载的数据的大小
                    String downloadSize = reader.readLine();
                    fis.close();
                    // The record holds a decimal byte count. Moving startIndex forward by that
                    // count skips the bytes written before an interruption.
                    recorded = Integer.parseInt(downloadSize);
                    startIndex += recorded; //真正开始点
                    synchronized (path) {
                        currentProgress += recorded; //累加中断前已下载的大小
                    }
                    // Message 1 refreshes the percent immediately, so a resumed download does not
                    // show 0%.
                    handler.sendEmptyMessage(1);
                }
                System.out.println("线程" + threadId + "下载区间是" + startIndex + "====" + endIndex);
                //2. 建立网络连接, 告诉服务器从哪里开始下载, 让服务器把后面内容返回
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                //告诉服务器,从哪个位置开始给，到哪个位置结束
                conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
                // If the record covers the whole range, startIndex now exceeds endIndex. For
                // example, range 0-2 with a record of 3 gives startIndex 3. No request is sent,
                // and an empty stream is used so the thread still counts as finished below.
                boolean rangeDone = startIndex > endIndex; //中断前已下载完本区间的线程不再请求
                //请求服务器的206,表示返回局部数据
                int code = rangeDone ? 206 : conn.getResponseCode();
                // Only a 206 partial response is written. With any other code the thread ends
                // without writing and without counting as finished.
                if (code == 206) {
                    //3. 获取服务器响应回来的数据, 然后把数据写到文件中.
                    InputStream in = rangeDone ? new ByteArrayInputStream(new byte[0]) : conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    int total = 0;
                    // 每次最多读取1024个字节,写到目标文件中并把进度记录到本地文件中.
                    File newFile = new File(Environment.getExternalStorageDirectory(), fileName);
                    RandomAccessFile raf = new RandomAccessFile(newFile, "rwd"); //指定往指定的文件写
                    // 定位raf到startIndex
                    raf.seek(startIndex);

                    while ((len = in.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        total += len;
                        synchronized (path) {
                            currentProgress += len;
                        }
                        downloadingPB.setProgress(currentProgress);

                        //当前开始位置+本地文件中的数值表示当前线程要下载的真正开始点
                        RandomAccessFile tempRaf = new RandomAccessFile(file, "rwd");
                        tempRaf.write((recorded + total + "").getBytes());
                        tempRaf.close();

                        // msg.obj is this thread's bytes in the current session only. The handler
                        // turns it into a speed for one thread.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = total;
                        handler.sendMessage(message);

                    }
                    System.out.println("线程" + threadId + "下载过程结束===========================");
                    raf.close();
                    //当前线程下载结束,表示当前线程下载的文件结束.
                    synchronized (path) {
                        // The worker that brings the count to threadCount deletes every record
                        // file, so checkNeed2Downleft stops reporting a resumable download. It
                        // then posts message 3 to show the install panel.
                        finishedThread++;
                        //所有的线程都下载完毕了
                        if (finishedThread == threadCount) {
                            //清理已经下载的文件的记录
                            for (int i = 0; i < threadCount; i++) {
                                File deleteFile = new File(Environment.getExternalStorageDirectory(), i + ".txt");
                                deleteFile.delete();
                            }
                            finishedThread = 0;
                            handler.sendEmptyMessage(3);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Record files are kept on failure, so the next start resumes from them.
                handler.sendEmptyMessage(5);
            }
        }
    }

    static int threadCount = 3; //定义了3个线程去下载服务器上面的指定的文件
    static int finishedThread = 0; //记录下载完毕的线程的数量.

    /**
     * Only thread 0's record is checked, as the marker of an interrupted download.
     */
    private boolean checkNeed2Downleft() {
        File file = new File(Environment.getExternalStorageDirectory(), "0.txt");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Existence only; the file may be a preallocated, partly written download.
     */
    private boolean checkHasNewApk() {
        File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
        if (apkFile.exists()) {
            return true;
        }
        return false;
    }

    private void delete(View view) {
        File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment, it applies the workers'
     * updates. The messages are: 1 resumed progress, 2 progress and speed, 3 done, 4 package size,
     * 5 failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://恢复中断的下载后刷新进度
                    // The 100L makes the multiplication long, so large byte counts cannot overflow
                    // int. For example, 30,000,000 of 60,000,000 bytes gives 50%.
                    downloadingTipsTv.setText(downloadingPB.getProgress() * 100L / downloadingPB.getMax() + "%");
                    downloadingSpeedTipsTv.setText("下载速度：" + 0 + "KB/s");
                    break;
                case 2: //刷新进度和下载速度
                    int total = (int) msg.obj;
                    if (total > 0) {
                        // lastSpeedTime starts equal to startTime, so passing this check means at
                        // least one whole second has elapsed. That keeps the seconds divisor below
                        // at 1 or more.
                        if (System.currentTimeMillis() - lastSpeedTime >= 1000) {
                            // Gives one thread's average since the start in KB/s, scaled by
                            // threadCount as an estimate for all threads. For example, 3,145,728
                            // bytes after 3 s is 1024 KB/s, times 3 is 3072, shown as 3.00 M/s.
                            downloadSpeed = (int) (total / ((System.currentTimeMillis() - startTime) / 1000)) / 1024;
                            System.out.println("下载速度===========================" + (downloadSpeed * threadCount));

                            if (downloadSpeed * threadCount >= 1024) {
                                DecimalFormat df = new DecimalFormat("0.00");
                                float show = (float) (downloadSpeed * threadCount) / 1024;
                                String downSpeed = df.format(show);
                                downloadingTipsTv.setText(downloadingPB.getProgress() * 100L / downloadingPB.getMax() + "%");
                                downloadingSpeedTipsTv.setText("下载速度：" + downSpeed + " M/s");
                            } else {
                                downloadingTipsTv.setText(downloadingPB.getProgress() * 100L / downloadingPB.getMax() + "%");
                                downloadingSpeedTipsTv.setText("下载速度：" + downloadSpeed * threadCount + " KB/s");
                            }
                            lastSpeedTime = System.currentTimeMillis();
                        }
                    }
                    break;
                case 3:
                    downloadingTipsTv.setText("100%");
                    // Fills the bar to pbMax whatever the last worker update set.
                    downloadingPB.setProgress(pbMax);
                    showLlView(_LL_INSTALL);
                    break;
                case 4://返回本次安装包文件大小.
                    int apkSize = (int) msg.obj;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // For example, 52,428,800 bytes divided by 1,048,576 shows 50.00MB.
                    float show = (float) apkSize / (1024 * 1024);
                    ULogUtil.d("本次更新大小  ", show + "");
                    String showTips = df.format(show);
                    downApkSize.setText("本次更新大小：" + showTips + "MB");
                    break;
                case 5://下载失败,可继续下载
                    ToastHelper.toast(getContext(), "下载失败，请检查网络后重试");
                    // Returns to the start panel so the user can try again, and the kept record
                    // files make that attempt a resume.
                    showLlView(_LL_DOWNLOADING);
                    break;
            }
        }
    };
}
