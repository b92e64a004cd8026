/*
 * Routes tip-plugin messages to four named cases, whether they arrive as HTTP requests through
 * handleRequest or as path and body pairs through dispatchMessage. A settings message records the
 * model id and, when feedback is on, fetches that model's configuration. The result is stored in
 * WearUtils.application.tipSetting and posted on the EventBus. Tip data goes to the application's
 * tip timer and is then posted, while rank lists are only posted. Each branch that clears
 * tipSetting also posts an empty TipSetting, so subscribers see the reset.
 */
package com.allania.lvs.connect.works.plugins;

import com.google.gson.Gson;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.allania.lvs.connect.bean.TipModelData;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.TipShowRank;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.WearUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TipHttpRequest
{
    /**
     * Holds the id from the latest loadModelConfig call, null included; it is set before any
     * request goes out, so it reflects the newest call even while an earlier request is still
     * pending.
     */
    public static String modelId;

    /**
     * Loads specific model configuration.
     *
     * @param modelId The tippable cam model ID associated with this model.
     */
    public static void loadModelConfig(final String modelId)
    {
        TipHttpRequest.modelId = modelId;
        // A null or empty id skips the network and takes the reset branch below.
        if (!WearUtils.isEmpty(modelId))
        {
            Map<String, Object> map = new HashMap<>();
            map.put("modelId", modelId);
            // The reply is applied without comparing it to the current modelId, so with
            // overlapping loads the last reply to arrive sets tipSetting.
            NetworkNewUtils.getInstance(WearUtils.application).request("/app/plugin/cam/modelConfig", map, new ResponseSimpleCallBack<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    // An empty body is handled like a failed request: the setting is cleared and
                    // an empty TipSetting is posted.
                    if (WearUtils.isEmpty(result))
                    {
                        WearUtils.application.tipSetting = null;
                        EventBus.getDefault().post(new TipSetting());
                    }
                    else
                    {
                        TipSetting se = new Gson().fromJson(result, TipSetting.class);
                        // If Gson yields null, neither the field nor any event changes, so the
                        // previous setting stays in place.
                        if (se != null)
                        {
                            WearUtils.application.tipSetting = se;
                            EventBus.getDefault().post(se);
                        }
                    }
                }

                @Override
                public void onError(NetException e)
                {
                    WearUtils.application.tipSetting = null;
                    EventBus.getDefault().post(new TipSetting());
                }
            });
        }
        else
        {
            WearUtils.application.tipSetting = null;
            EventBus.getDefault().post(new TipSetting());
        }
    }

    /**
     * Returns true for the four known paths, each of which sends a response; for any other path it
     * returns false and sends nothing, leaving the request to the caller.
     */
    public static boolean handleRequest(WebSocketLocalServer server, String path, Multimap query, AsyncHttpServerRequest request, AsyncHttpServerResponse response, String callback)
    {
        if (path.equals("UserSettingSuccess"))
        {
            // Configuration successful, record current integration
            String modelId = query.getString("modelId");
            String openAppFeedback = query.getString("openAppFeedback");
            // Only the presence of modelId is checked; a missing one gets a 400 and leaves the
            // current config untouched.
            if (!WearUtils.isEmpty(modelId))
            {
                server.sendResponse(response, true, null, 200, callback);

                // Load the model config only when app feedback is enabled
                if (WearUtils.isTrue(openAppFeedback))
                {
                    TipHttpRequest.loadModelConfig(modelId);
                }
                else
                {
                    // Passing null makes loadModelConfig clear both modelId and tipSetting and
                    // post an empty TipSetting.
                    TipHttpRequest.loadModelConfig(null);
                }
            }
            else
            {
                server.sendErrorCode(response, 400, callback);
            }
        }
        else if (path.equals("StartModelShow"))
        {
            server.sendResponse(response, true, null, 200, callback);
        }
        else if (path.equals("ModelShowTipData"))
        {
            // Success is sent before the body is read, so a malformed body still gets a 200.
            server.sendResponse(response, true, null, 200, callback);
            try
            {
                // Any exception from reading the body or parsing the JSON is absorbed by the catch
                // below.
                String json = request.getBody().get().toString();
                TipModelData modelTip = new Gson().fromJson(json, TipModelData.class);
                if (modelTip != null)
                {
                    // The tip timer sees the tip before EventBus subscribers receive it.
                    WearUtils.application.tipTimer.onTipOrder(modelTip);
                    EventBus.getDefault().post(modelTip);
                }
            }
            catch (Exception e)
            {
                // Malformed messages are ignored
            }
        }
        else if (path.equals("ModelShowRankList"))
        {
            server.sendResponse(response, true, null, 200, callback);
            try
            {
                String json = request.getBody().get().toString();
                TipShowRank showRank = new Gson().fromJson(json, TipShowRank.class);
                if (showRank != null)
                {
                    EventBus.getDefault().post(showRank);
                }
            }
            catch (Exception e)
            {
                // Malformed messages are ignored
            }
        }
        else
        {
            return false;
        }
        return true;
    }


    /**
     * Uses the same routing as handleRequest, but nothing is sent back. Unknown paths are ignored,
     * and the outer try absorbs any failure, including a cast error if modelId is not a JSON
     * string.
     */
    public static void dispatchMessage(String path, String body)
    {
        try
        {
        if (path.equals("UserSettingSuccess"))
        {
            // With a raw HashMap, Gson gives JSON booleans and numbers as Boolean and Double, so
            // openAppFeedback is turned into text (true becomes "true") before isTrue.
            HashMap<String, Object> message = WearUtils.gson.fromJson(body, HashMap.class);
            if (message != null)
            {
                // Configuration successful, record current integration
                String modelId = (String) message.get("modelId");
                String openAppFeedback = message.get("openAppFeedback") != null ? message.get("openAppFeedback").toString() : null;
                // Unlike handleRequest, a missing modelId does nothing here rather than producing
                // an error.
                if (!WearUtils.isEmpty(modelId))
                {
                    // Load the model config only when app feedback is enabled
                    if (WearUtils.isTrue(openAppFeedback))
                    {
                        loadModelConfig(modelId);
                    }
                    else
                    {
                        loadModelConfig(null);
                    }
                }
            }
        }
        else if (path.equals("StartModelShow"))
        {
            // No action needed for this event
        }
        else if (path.equals("ModelShowTipData"))
        {
            TipModelData modelTip = new Gson().fromJson(body, TipModelData.class);
            if (modelTip != null)
            {
                WearUtils.application.tipTimer.onTipOrder(modelTip);
                EventBus.getDefault().post(modelTip);
            }
        }
        else if (path.equals("ModelShowRankList"))
        {
            TipShowRank showRank = new Gson().fromJson(body, TipShowRank.class);
            if (showRank != null)
            {
                EventBus.getDefault().post(showRank);
            }
        }
        }
        catch (Exception e)
        {
            // Malformed messages are ignored
        }
    }
}
