/*
 * Schedules local notifications and keeps each one as JSON in the "localPush" preference table,
 * keyed by its numeric ID. Create stores the record and registers an alarm whose action is
 * "localPush:" plus the ID. ReceiveAlertBroadcast strips that prefix to find the record, shows the
 * notification and deletes one-shot records. AwakeAllAlert re-registers every stored record, and
 * CancelAll removes the alarms, the records and any shown notifications. The action prefix and the
 * table key must stay in step across all four paths.
 */
package com.telnebex.localPush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnebex.Persistence;
import com.telnebex.util.ToolSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPush {
    public static Persistence TABLE = new Persistence("localPush");

    // 自增加ID
    private static int PushIDSeed = (int)(System.currentTimeMillis()/1000);

    // 启动一个本地推送
    public static void Create(String tickerText, String title, String msg, long time, long interval) throws Exception{
        if(tickerText == null || title == null || msg == null)
            throw new Exception("tickerText && title && msg can't be null");
        Context context = ToolSet.GetUnityActivity();
        // Post-increment: this push takes the current seed, and the next push gets seed plus one.
        int pushID = PushIDSeed ++;
        PushData pd = new PushData(pushID, tickerText, title, msg, time, interval);
        String jsonData = pd.toString();
        ToolSet.CreateAlert(context, "localPush:"+pushID, time, interval, LocalAlertReceiver.class);
        Log.d("Unity", String.format("%d/%d", time, System.currentTimeMillis()));
        // The key is the ID as decimal text, matching the suffix ReceiveAlertBroadcast takes from
        // the action.
        TABLE.SetString(context, pushID+"", jsonData);
        Log.d("Unity", String.format("Create local push(%s)", jsonData));
    }
    // 取消所有
    public static void CancelAll(){
        Context context = ToolSet.GetUnityActivity();
        String[] keys = TABLE.GetAllKey(context);
        String strKey;
        String jsonData;
        // For each stored key the alarm is cancelled and the record removed; jsonData is read only
        // for the log line.
        for(int i=0; i<keys.length; ++i){
            strKey = keys[i];
            jsonData = TABLE.GetString(context, strKey);
            ToolSet.CancelAlert(context, "localPush:"+strKey, LocalAlertReceiver.class);
            TABLE.RemoveKey(context, strKey);
            Log.d("Unity", "delete local push:"+jsonData);
        }
        ToolSet.CancelAllNotification(context);
    }
    // 唤醒所有报警
    public static void AwakeAllAlert(Context context){
        String[] keys = TABLE.GetAllKey(context);
        String strKey;
        for(int i=0; i<keys.length; ++i){
            strKey = keys[i];
            String jsonData = TABLE.GetString(context, strKey);
            PushData pd;
            if(jsonData==null || (pd=PushData.Restore(jsonData))==null){
                Log.d("Unity", String.format("Faild to restore local push from %s", jsonData==null?"null":jsonData));
            }else{
                long time = pd.time;
                long interval = pd.interval;
                long cTime = System.currentTimeMillis();
                // 循环
                if(interval>0 && time<cTime){
                    // Ceiling division counts the intervals needed to reach now. With time=1000,
                    // interval=300 and now=1700, it gives (700+299)/300=3, so the alarm moves to
                    // 1900, not into the past.
                    long hasGone = (cTime - time + interval - 1) / interval;
                    time += hasGone * interval;
                }
                // A one-shot push whose time has passed is re-registered with its original time
                // unchanged.
                ToolSet.CreateAlert(context, "localPush:"+pd.pushID, time, interval, LocalAlertReceiver.class);
                Log.d("Unity", String.format("Awake local push(%s)", jsonData));
            }
        }
    }
    // 处理报警广播
    public static void ReceiveAlertBroadcast(Context context, Intent intent){
        String action = intent.getAction();
        Log.d("Unity", String.format("ReceiveAlertBroadcast action:%s", action));
        if(action!=null && action.startsWith("localPush:")){
            String strKey = action.substring("localPush:".length());
            String jsonData = TABLE.GetString(context, strKey);
            PushData pd;
            if(jsonData==null || (pd=PushData.Restore(jsonData))==null){
                Log.d("Unity", String.format("Faild to restore local push from %s", jsonData==null?"null":jsonData));
                return;
            }
            // Only one-shot pushes (interval 0) are cancelled and deleted when they fire;
            // repeating ones keep their alarm and record.
            if(pd.interval==0){
                ToolSet.CancelAlert(context, "localPush:"+pd.pushID, LocalAlertReceiver.class);
                TABLE.RemoveKey(context, strKey);
            }
            // show
            ToolSet.CreateNotification(context, pd.pushID, pd.tickerText, pd.title, pd.msg);
            Log.d("Unity", String.format("Trigger local push(%s)", jsonData));
        }
    }
    /**
     * Holds one push. toString and Restore round-trip it through JSON using the keys pid,
     * tickerText, title, msg, time and interval.
     */
    public static class PushData{
        public int pushID;
        public String tickerText;
        public String title;
        public String msg;
        public long time;
        public long interval;
        public PushData(int pid, String tickerText, String title, String msg, long time, long interval){
            this.pushID = pid;
            this.tickerText = tickerText;
            this.title = title;
            this.msg = msg;
            this.time = time;
            this.interval = interval;
        }
        @Override
        public String toString(){
            JSONObject json = new JSONObject();
            String ret = null;
            try {
                json.put("pid", pushID);
                json.put("tickerText", tickerText);
                json.put("title", title);
                json.put("msg", msg);
                json.put("time", time);
                json.put("interval", interval);
                ret = json.toString();
            } catch (JSONException ex) {
                Log.d("Unity", ex.getMessage());
            }
            return ret;
        }
        /**
         * Returns null if the text is not valid JSON or any key is missing or has the wrong type;
         * callers log such records and skip them.
         */
        public static PushData Restore(String jsonStr){
            PushData ret = null;
            try{
                JSONObject json = new JSONObject(jsonStr);
                int pid = json.getInt("pid");
                String tickerText = json.getString("tickerText");
                String title = json.getString("title");
                String msg = json.getString("msg");
                long time = json.getLong("time");
                long interval = json.getLong("interval");
                ret = new PushData(pid, tickerText, title, msg, time, interval);
            }catch(JSONException ex){
                Log.d("Unity", ex.getMessage());
            }
            return ret;
        }
    }
}
