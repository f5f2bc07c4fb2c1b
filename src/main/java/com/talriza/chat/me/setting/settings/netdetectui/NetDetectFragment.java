/*
 * Runs a network check as a chain of timed steps driven by one Handler: a request to the app API,
 * GET requests to two external sites, a file download, a log upload and then a final report. A tap
 * on the start button builds the result JSON, bumps the run counter and posts the first message.
 * Each step's callback calls recordStep, which stores the time, starts a DNS lookup for that host
 * and posts the next message. All steps share startTime and the result object, and progress is
 * shown in a NetDetectDialog. Callbacks from an older run, or arriving after the result is
 * cleared, change nothing.
 */
package com.talriza.chat.me.setting.settings.netdetectui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.camera.recorder.dialog.NetDetectDialog;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.TransferCallback;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.setting.viewresult.ViewResultsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.HttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDetectFragment extends BaseFragment3 implements View.OnClickListener {

    /**
     * Progress dialog for the check. It is created on the first tap, reused after that, and set to
     * null only in onDestroy. The download step only moves the chain on while it is non-null.
     */
    private NetDetectDialog recorder;

    /**
     * Start of the step in progress, in elapsedRealtime milliseconds. One field serves every step
     * because the steps run strictly one after another.
     */
    private long startTime;
    private String apiUrl = "https://api.videoapp.example";
    private String facebookUrl = "https://www.facebook.com";
    private String googleUrl = "https://www.google.com";
    private String logoUrl = "http://cdn.videoapp.example/images/app_logo.png";
    private String uploadUrl = "https://upload.videoapp.example:443/create/network-detection/upload";
    /**
     * Absolute path of the downloaded file. It is written in the download callback and read when
     * the upload step runs.
     */
    private String logFilePath = null;

    private String tag = "NetDetectFragment";

    public static NetDetectFragment newInstance() {
        NetDetectFragment fragment = new NetDetectFragment();
        return fragment;
    }

    /**
     * Set only by the final message. It decides whether going back leaves the page or just cancels
     * the check.
     */
    private boolean finished = false;
    /**
     * Collected report: ping_time and dns_ip objects keyed by host, plus top-level download_time
     * and upload_time. Null means no check is active, which makes recordStep and resolveDns drop
     * late results.
     */
    private JSONObject result;
    /**
     * Run counter, incremented on each start tap. Callbacks capture it and return if it has
     * changed, so results from an earlier run never land in the current one.
     */
    private int detectRun;

    /**
     * Looks up the host's IP on the app executor and posts the answer back to the handler, so
     * result is only changed on the handler's thread. An empty answer is not stored, and nothing
     * is stored once the result is cleared or a new run has started.
     */
    private void resolveDns(final String host) {
        final int run = detectRun;
        ExecutorManager.getInstance().getAppExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String ip = HttpUtils.getInstance().getDnsIP(host);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = null;
                        try {
                            if (result == null || run != detectRun) {
                                return;
                            }
                            object = result.getJSONObject("dns_ip");
                            if (!TextUtils.isEmpty(ip)) {
                                object.put(host, ip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Step machine: 100001 to 100005 each reset startTime and start one network task, 100006
     * finishes the run and 100007 clears the result. It uses the looper of the thread that
     * constructs the fragment, and onDestroy removes its pending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read when the message is handled, so each callback below belongs to the run that
            // posted this message.
            final int run = detectRun;
            switch (msg.what) {
                case 100001:

                    startTime = SystemClock.elapsedRealtime();
                    HttpUtils.getInstance().get(apiUrl, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            if (run != detectRun) return;
                            recordStep(0, 1);
                        }

                        @Override
                        public void onError(final int code, String msg) {
                            super.onError(code, msg);
                            if (run != detectRun) return;

                            // Both branches pass the error code on as given; only -99 makes
                            // recordStep store a negative time, while any other error code is
                            // stored as a positive duration like a success.
                            if (code == -99) {
                                recordStep(code, 1);


                            } else {
                                recordStep(code, 1);
                            }
                        }
                    }, HttpUtils.PRIORITY, false, false, null, true);

                    break;
                case 100002:
                    startTime = SystemClock.elapsedRealtime();
                    // Success and error both advance to the next step, so an unreachable site
                    // still lets the check finish.
                    HttpUtils.getInstance().get(facebookUrl, 87, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            if (run != detectRun) return;
                            recordStep(0, 2);


                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            if (run != detectRun) return;

                            if (code == -99) {
                                recordStep(code, 2);


                            } else {
                                recordStep(code, 2);
                            }

                        }
                    });

                    break;
                case 100003:

                    startTime = SystemClock.elapsedRealtime();
                    HttpUtils.getInstance().get(googleUrl, 87, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            if (run != detectRun) return;
                            recordStep(0, 3);


                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            if (run != detectRun) return;
                            if (code == -99) {
                                recordStep(code, 3);


                            } else {
                                recordStep(code, 3);
                            }
                        }
                    });

                    break;
                case 100004:


                    startTime = SystemClock.elapsedRealtime();
                    FileDownloadManager.getInstance().download(logoUrl, new TransferCallback() {
                        @Override
                        public void onTaskUpdate(AsyncTask task) {

                        }

                        @Override
                        public void onProgress(long current, long total, long sum) {


                            // Moves the bar between 50 and 75 based on total, but only when total
                            // lies between 1 and 99. For example, total 40 gives 40 * 25 / 100 +
                            // 50 = 60.
                            if (total > 0 && total < 100) {
                                if (recorder != null) {
                                    recorder.updateProgress((int) (total * 25 / 100) + 50);
                                }
                            }


                        }

                        @Override
                        public void onFile(File file) {

                            if (run != detectRun) return;
                            if (recorder != null) {
                                recorder.updateProgress(75);
                                // recordStep(0, 4) queues message 100005, which runs after
                                // logFilePath is set below.
                                recordStep(0, 4);
                                logFilePath = file.getAbsolutePath();
                                LannetroLog.logDebugWithPrefix(tag, "download ok:" + logFilePath);


                            }


                        }

                        @Override
                        public void onCode(int code) {

                            // A failed download is recorded with -99, which gives a negative
                            // download_time, and the chain still moves on to the upload step.
                            LannetroLog.logDebugWithPrefix(tag, "download failed:" + code);
                            if (run != detectRun) return;
                            if (recorder != null) {
                                recorder.updateProgress(75);
                                recordStep(-99, 4);


                            }
                        }


                    });

                    break;
                case 100005:

                    startTime = SystemClock.elapsedRealtime();
                    if (!TextUtils.isEmpty(logFilePath)) {
                        final File file = new File(logFilePath);
                        // If the file path is set but the file is missing, the step is recorded as
                        // failed as well.
                        if (file.exists()) {
                            // The uploaded file is deleted on success and on error before the run
                            // check, so it is removed even when the result is then ignored.
                            HttpUtils.getInstance().uploadLog(uploadUrl, file, null, new HttpUtils.HttpCallback() {
                                @Override
                                public void onSuccess(String response) {

                                    LannetroLog.logDebugWithPrefix(tag, "upload " +
                                            "Success:" + response);
                                    super.onSuccess(response);
                                    file.delete();
                                    if (run != detectRun) return;
                                    recordStep(0, 5);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    LannetroLog.logDebugWithPrefix(tag, "upload failed:" + code + msg);
                                    file.delete();
                                    super.onError(code, msg);
                                    if (run != detectRun) return;
                                    recordStep(-99, 5);

                                }
                            });
                        } else {
                            recordStep(-99, 5);
                        }


                    } else {
                        recordStep(-99, 5);


                    }


                    break;
                case 100006:


                    // Marks the check done. The dialog stays open at 100 percent so the user can
                    // open the results or go back.
                    finished = true;
                    if (result != null) {
                        LannetroLog.logDebugWithPrefix(tag, "finished" + result.toString());
                    }
                    if (recorder != null) {


                        recorder.updateProgress(100);


                    }
                    // Turns off the log switch that was turned on at start, then sends the whole
                    // report through the UploadLog router.
                    HttpUtils.resetReleaseLogSwitch();
                    if (result != null) {
                        new Router("UploadLog").uploadLogs(result.toString());

                    }
                    break;
                case 100007:
                    // Clearing the result makes every later recordStep and resolveDns return
                    // early, which stops the chain after the step in flight.
                    result = null;
                    break;
            }
        }
    };

    // Stores the elapsed time of a detection step and starts the next one;
    // code -99 is stored as a negative duration.
    private void recordStep(int code, int step) {
        // Worked example: with startTime 1000 and endTime 1250 the stored value is 250, or -250
        // when code is -99.
        long endTime = SystemClock.elapsedRealtime();
        JSONObject object = null;
        try {
            // Returns when the check was cancelled or the fragment destroyed, so no next message
            // is posted.
            if (result == null) {
                return;
            }
            object = result.getJSONObject("ping_time");
            // Each step records under its own key, starts the DNS lookup for that host, posts the
            // next step's message and moves the bar. The bar goes to 20, 35, 50, then nothing for
            // the download because its callback already set 75, then 95.
            if (step == 1) {


                object.put("api.videoapp.example", code
                        == -99 ? startTime - endTime :
                        endTime - startTime);
                resolveDns("api.videoapp.example");
                handler.sendEmptyMessage(100002);

                if (recorder != null) {
                    recorder.updateProgress(20);
                }


            } else if (step == 2) {
                object.put("www.facebook.com", code
                        == -99 ? startTime - endTime :
                        endTime - startTime);
                resolveDns("www.facebook.com");
                handler.sendEmptyMessage(100003);
                if (recorder != null) {
                    recorder.updateProgress(35);
                }


            } else if (step == 3) {
                object.put("www.google.com", code
                        == -99 ? startTime - endTime :
                        endTime - startTime);
                resolveDns("www.google.com");
                handler.sendEmptyMessage(100004);
                if (recorder != null) {
                    recorder.updateProgress(50);
                }

            } else if (step == 4) {
                // Download and upload times go at the top level of result, not under ping_time.
                result.put("download_time", code
                        == -99 ? startTime - endTime :
                        endTime - startTime);
                resolveDns("cdn.videoapp.example");
                handler.sendEmptyMessage(100005);


            } else if (step == 5) {
                result.put("upload_time", code
                        == -99 ? startTime - endTime :
                        endTime - startTime);
                resolveDns("upload.videoapp.example");
                handler.sendEmptyMessage(100006);
                if (recorder != null) {
                    recorder.updateProgress(95);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_st_fragment_net_detect, container, false);
        TextView tvStart = rootView.findViewById(R.id.btn_start_detect);
        tvStart.setOnClickListener(this);

        return wrapRootView(rootView);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start_detect) {

            // The first tap builds the dialog and its listeners. Later taps reopen the same dialog
            // at 5 percent.
            if (recorder == null) {
                recorder = new NetDetectDialog(this);
                recorder.updateProgress(5);
                recorder.show();


                recorder.setResultClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the results screen with the report as a JSON string, even while
                        // the check is still running, then leaves this page.
                        if (result != null) {
                            if (getActivity() != null) {
                                recorder.dismiss();
                                if (result != null) {
                                    ViewResultsActivity.start(getActivity(),
                                            result.toString());
                                }
                                getActivity().onBackPressed();
                            }
                        }
                    }
                });
                recorder.setDetectListener(new NetDetectDialog.OnBackPressedListener() {
                    @Override
                    public void onBack() {
                        // Back after the check ends closes this page. Back during a check clears
                        // the result through the handler and only closes the dialog, so pending
                        // steps stop once they see a null result.
                        if (result != null) {
                            if (getActivity() != null) {
                                if (finished) {
                                    recorder.dismiss();
                                    getActivity().onBackPressed();

                                } else {
                                    handler.sendEmptyMessage(100007);
                                    recorder.dismiss();
                                }
                            }
                        }
                    }
                });

            } else {
                recorder.updateProgress(5);

                recorder.show();
            }
            // A report left from an earlier finished run is kept and its keys are overwritten. A
            // new report is made on the first tap or after a cancel.
            if (result == null) {
                result = new JSONObject();
                try {
                    result.putOpt("ping_time", new JSONObject());
                    result.putOpt("dns_ip", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Bumping the counter before posting 100001 makes callbacks still pending from an
            // earlier run return without effect.
            detectRun++;
            // Turns on release logging for the check. It is turned off again by the final step or
            // by onDestroy.
            HttpUtils.setReleaseLogSwitch();
            handler.sendEmptyMessage(100001);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Closes the dialog, drops pending step messages and the report, and resets the log switch.
     * Network callbacks still in flight then find result null and stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.dismiss();
            recorder = null;

        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (result != null) {
            result = null;
        }
        HttpUtils.resetReleaseLogSwitch();

    }

    @Override
    public String getClsName() {
        return "NetDetectFragment";
    }

    @Override
    public int getPageId() {
        return 75;
    }

    @Override
    public int logPageType() {
        return 0;
    }

}
