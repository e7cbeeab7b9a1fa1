/*
 * Shows the community bus lines and the stops of the chosen line. onCreate wires the views and
 * requests the line list. successCallBack stores the lines and selects one; selecting shows its
 * summary and requests its stops. The stop reply may refresh the summary and then builds one row
 * per stop in busMap. currentLine keeps the selection, so a reloaded list reselects the same index
 * while it is still in range.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区巴士：线路列表（getStopList），选中线路后显示其站点与到站时间（getLocationMsg）。
 * 线路 {lineId, lineName, startStop, endStop, firstTime, lastTime, interval, price}，站点 {stopId, stopName, arriveTime}。
 */
public class ShequBusActivity2 extends BaseActivity {

    private TextView textStart, lineInfoTxt, emptyTxt;
    private LinearLayout busMap;

    /**
     * Raw line objects in server order; the dialog's item index and currentLine are both positions
     * in this list.
     */
    private final List<JSONObject> lines = new ArrayList<JSONObject>();
    /**
     * -1 until the first selection.
     */
    private int currentLine = -1;
    /**
     * Cleared before each request so a lineId left from a stop request is never sent with the list
     * request.
     */
    private final Map<String, Object> paramsMap = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequbus2);
        initTitleView();
        textStart = (TextView) findViewById(R.id.textStart);
        lineInfoTxt = (TextView) findViewById(R.id.lineInfoTxt);
        emptyTxt = (TextView) findViewById(R.id.emptyTxt);
        busMap = (LinearLayout) findViewById(R.id.busMap);
        textStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless there are at least two lines.
                chooseLine();
            }
        });
        getStopList();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("社区巴士");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getStopList() {
        paramsMap.clear();
        // On an encoding exception the trace is printed and no request is made, so the screen
        // stays as it was.
        try {
            CallServices.getStopList(this, paramsMap, baseHanlder, true,
                    getResources().getString(R.string.loading_tip));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void getLocationMsg(String lineId) {
        paramsMap.clear();
        paramsMap.put("lineId", lineId);
        try {
            CallServices.getLocationMsg(this, paramsMap, baseHanlder, true,
                    getResources().getString(R.string.loading_tip));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** 多条线路时弹出列表选择 */
    private void chooseLine() {
        // With zero or one line there is nothing to choose.
        if (lines.size() < 2) {
            return;
        }
        String[] names = new String[lines.size()];
        for (int i = 0; i < names.length; i++) {
            // Names are built in the same order as lines, so the dialog's which indexes lines
            // directly.
            names[i] = lines.get(i).getString("lineName");
        }
        new AlertDialog.Builder(this).setTitle("选择线路")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectLine(which);
                    }
                }).show();
    }

    private void selectLine(int index) {
        // Stored before the request so a later list reply reselects this line.
        currentLine = index;
        JSONObject line = lines.get(index);
        // The summary is shown at once from the list data; the stop reply can then replace it with
        // its own "line" object.
        showLine(line);
        getLocationMsg(line.getString("lineId"));
    }

    private void showLine(JSONObject line) {
        // The switch hint appears only when chooseLine would open a dialog.
        textStart.setText(line.getString("lineName") + (lines.size() > 1 ? "  (切换线路)" : ""));
        StringBuilder sb = new StringBuilder();
        // Example: startStop "A", endStop "B", firstTime "7:00" and lastTime "21:00" give "A → B"
        // and a second line "首班 7:00  末班 21:00". Interval and price are appended only when
        // present.
        sb.append(text(line, "startStop")).append(" → ").append(text(line, "endStop"));
        sb.append("\n首班 ").append(text(line, "firstTime")).append("  末班 ").append(text(line, "lastTime"));
        if (!StringUtils.isEmpty(line.getString("interval"))) {
            sb.append("\n发车间隔：").append(line.getString("interval"));
        }
        if (!StringUtils.isEmpty(line.getString("price"))) {
            sb.append("  票价：").append(line.getString("price"));
        }
        lineInfoTxt.setText(sb);
        lineInfoTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Missing keys show as "" instead of the text "null".
     */
    private static String text(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s;
    }

    /** 按顺序列出站点：圆点、站名、到站时间 */
    private void showStops(JSONArray stops) {
        // Old rows are removed first so switching lines does not stack stops.
        busMap.removeAllViews();
        // A missing stop array counts as zero stops, which shows the empty message.
        int size = stops == null ? 0 : stops.size();
        for (int i = 0; i < size; i++) {
            JSONObject stop = stops.getJSONObject(i);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));

            View dot = new View(this);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The first and last stops get red dots and the middle stops grey ones; a single stop
            // is both first and last, so its dot is red.
            circle.setColor(i == 0 || i == size - 1 ? Color.parseColor("#D81E06") : Color.parseColor("#999999"));
            dot.setBackgroundDrawable(circle);
            row.addView(dot, new LinearLayout.LayoutParams(dp(10), dp(10)));

            TextView name = new TextView(this);
            name.setText(text(stop, "stopName"));
            name.setTextColor(Color.parseColor("#333333"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Zero width with weight 1 lets the name take the leftover space and pushes the time
            // to the right edge.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            nameParams.leftMargin = dp(12);
            row.addView(name, nameParams);

            TextView time = new TextView(this);
            time.setText(text(stop, "arriveTime"));
            time.setTextColor(Color.parseColor("#666666"));
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(time);

            busMap.addView(row);
        }
        // The message text is set every time because the empty-list branch of successCallBack sets
        // different text on the same view.
        emptyTxt.setText("该线路暂无站点信息");
        emptyTxt.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        // Converts dp to px, rounded to nearest: 10 dp at density 1.5 is 15 + 0.5 = 15.5, which
        // truncates to 15 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        HttpRequests.stopProgressDialog();
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData == null) {
            return;
        }
        // Code "0" with data is the only accepted reply; anything else shows desc or a generic
        // message.
        if (!"0".equals(mBaseData.code) || mBaseData.data == null) {
            ToastUtils.show(this, StringUtils.isEmpty(mBaseData.desc) ? "服务器异常，请稍后再试！" : mBaseData.desc);
            return;
        }
        JSONObject jb = JSON.parseObject(mBaseData.data.toString());
        if ("getStopList".equals(method)) {
            // The list is replaced completely on each reply.
            lines.clear();
            JSONArray list = jb.getJSONArray("list");
            for (int i = 0; list != null && i < list.size(); i++) {
                lines.add(list.getJSONObject(i));
            }
            if (lines.isEmpty()) {
                textStart.setText("暂无巴士线路");
                lineInfoTxt.setVisibility(View.GONE);
                busMap.removeAllViews();
                emptyTxt.setText("暂无巴士线路");
                emptyTxt.setVisibility(View.VISIBLE);
            } else {
                selectLine(currentLine >= 0 && currentLine < lines.size() ? currentLine : 0);
            }
        } else if ("getLocationMsg".equals(method)) {
            // The stop reply may carry fresher line data, which replaces the summary drawn from
            // the list.
            JSONObject line = jb.getJSONObject("line");
            if (line != null) {
                showLine(line);
            }
            // Stops are drawn even when the reply has no "line" object.
            showStops(jb.getJSONArray("list"));
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        // A failure only closes the dialog; the current line and stops stay on screen.
        HttpRequests.stopProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
