/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report and
 * opens a crash screen before the app exits. init must run first, because it stores the context
 * and keeps the previous default handler. On a crash, uncaughtException calls handleException,
 * which cancels pending scan reports and calls buildCrashLog. That method fills the shared
 * fileName and crashMessage fields, which are then passed to CrashActivity together with logId.
 */
package com.allania.lvs.connect.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.StringUtils;
import com.allania.lvs.connect.util.WearUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** CrashHandler实例 **/
    public static CrashHandler instance = new CrashHandler();
    /** 系统默认的UncaughtException处理类 **/
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    /** 用于格式化日期，作为日志文件名的一部分 **/
    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public String fileName = null;
    public String crashMessage = null;
    /**
     * Random id made once per handler; it is appended to the crash message and passed to
     * CrashActivity.
     */
    public String logId = StringUtils.randomHex();

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Returns false only for a null throwable. Otherwise it cancels the report of every pending
     * scan message, builds the crash log, hands the log to LogUtils.writeLog and pauses for 1500
     * ms before returning true.
     */
    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.e("CrashHandler","handleException: "+ex.toString());
        if (WearUtils.application.scanMessages != null && WearUtils.application.scanMessages.size() > 0) {
            for (Map.Entry<String, ScanGQMessage> entry : WearUtils.application.scanMessages.entrySet()) {
                entry.getValue().onCancelReportToService();
            }
        }
        ex.getMessage();
        String sb = null;
        if(WearUtils.isDebug){
            ex.printStackTrace();
            Log.e("CrashHandler",String.valueOf(ex.getMessage()));
            sb = buildCrashLog(ex);
        }else{
            sb = buildCrashLog(ex);
        }
        LogUtils.writeLog(sb);
        try {//短暂停留时间
            Thread.sleep(1500);
        } catch (Exception e) {
        }
        return true;
    }

    /** 初始化 **/
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    /** 保存错误信息到文件中 **/
    public final String buildCrashLog(Throwable ex) {
        // Reset so that an earlier crash's values do not linger. fileName is set again before the
        // write, even when storage is not mounted or the write fails.
        fileName = null;
        crashMessage = null;
        StringBuffer sb = new StringBuffer();
        sb.append(LogUtils.getDeviceInfo());
        sb.append("App_Type=Connect\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Prints each cause's trace after the top one, and stops at the first cause that has no
        // cause of its own.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Joins the formatted local time with the epoch milliseconds, so two crashes in the
            // same second get different names.
            fileName = "crash-" + time + "-" + timestamp + ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FileOutputStream fos = new FileOutputStream(new File(WearUtils.getLogDir(), fileName));
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
        }
        // LogId is added after the write, so it appears in crashMessage and in the return value
        // but not in the saved file.
        sb.append("LogId:" + logId);
        crashMessage = sb.toString();
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            boolean rlt = handleException(ex);
            if (!rlt && defaultHandler != null) {// 如果自定义的没有处理则让系统默认的异常处理器来处理
                defaultHandler.uncaughtException(thread, ex);
                return;
            }
            Intent intent = new Intent(context, CrashActivity.class);
            // NEW_TASK is required because the context may not be an activity. After the launch,
            // the previous handler still runs, and then the app exits.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fileName", fileName);
            intent.putExtra("crashMsg", crashMessage);
            intent.putExtra("logId", logId);
            context.startActivity(intent);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            MyApplication.exitApp();
        } catch (Exception e) {
            e.printStackTrace();//捕获自定义异常处理过程中的异常
            // If handling itself throws, the previous handler still receives the original
            // exception.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
