/*
 * Lists stored exercise sessions and opens a map detail screen for the one tapped. onCreateView
 * inflates the layout and keeps the saved state and context; onActivityCreated then fills
 * m_exercise_data from ExerciseDB, hands it to ExerciseList2Adapter and sets the click and
 * recycler listeners, so it depends on view and mContext already being set. A recycler listener
 * clears the map content of each row as it scrolls out. initData and addExerciseData build entries
 * from fixed values, into the list or into the database.
 */
package com.norveno.fit.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norveno.fit.R;
import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.exerciseData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExerciseFragment extends Fragment {

    public View view;
    /**
     * Kept from onCreateView and passed to the adapter when it is built.
     */
    Bundle saveInst;

    private ScrollView mScroll;
    ListView m_list;
    List m_exercise_data;
    ExerciseList2Adapter exe_listAdpter2;
    Activity act;
    SharedPreferences settings;
    /**
     * Set to true on pause, stop and view destruction; nothing in this class sets it back to
     * false.
     */
    private Boolean thread_exit = false;

    private Context mContext = null;

    private BleApp app;

    static String test_Map = "113.9086706,22.5727801;113.90916,22.5732;113.90935,22.57336;113.90962,22.57361;113.90975,22.57372;113.91024,22.57415;113.91061,22.57449;113.9106087,22.5744851;113.91053,22.57457;113.91041,22.57447;113.90967,22.57381;113.90942,22.5736;113.90921,22.57342;113.90835,22.57267;113.90782,22.57223;113.90618,22.5708;113.90603,22.57068;113.90569,22.57037;113.9055,22.57021;113.9052,22.56996;113.90492,22.56971;113.90454,22.56939;113.90415,22.56904;113.90405,22.56897;113.90391,22.56885;113.90323,22.56827;113.9032339,22.5682663;113.90313,22.56837;113.90253,22.56894;113.9025324,22.5689427;113.90255,22.56897;113.90257,22.569;113.90259,22.56902;113.9026,22.56907;113.90261,22.56911;113.90261,22.56915;113.90262,22.56921;113.9026207,22.5692111;113.9026,22.56925;113.90242,22.56942;113.90175,22.57009;113.90173,22.57006;113.9017281,22.5700644";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        saveInst = savedInstanceState;
        view = inflater.inflate(R.layout.fragment_exercise, container, false);

        // The hosting activity serves as the context for the database and the adapter.
        mContext = getActivity();
        app = (BleApp) getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        settings = act.getSharedPreferences("bleSettings", Context.MODE_PRIVATE);

        m_list = (ListView) view.findViewById(R.id.listExercise);

        m_exercise_data = new ArrayList();

        // get_all_data fills the list passed in instead of returning a new one.
        ExerciseDB.getInstance(mContext).get_all_data(m_exercise_data);

        exe_listAdpter2 = new ExerciseList2Adapter(mContext, m_exercise_data, saveInst);
        m_list.setAdapter(exe_listAdpter2);
        // Registers the listener below so that map content in rows leaving the screen is cleared.
        m_list.setRecyclerListener(mRecycleListener);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity().getApplicationContext(), MapDetail2Activity.class);
                // Only the strMap string of the clicked entry is passed on, under the key "map";
                // position indexes the adapter's items.
                bundle.putString("map", ((exerciseData) exe_listAdpter2.getItem(position)).strMap);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Appends five entries to m_exercise_data, three of type 1 then two of type 2, where entry i
     * gets cals 100+i, step 200+2i and dist 24+i (i=1 gives 101, 202, 25); each date is the
     * current time. It needs the list from onActivityCreated, and it does not notify the adapter.
     */
    public void initData() {
        int i;
        for (i = 0; i < 3; i++) {
            exerciseData data = new exerciseData();
            data.strDate = "2016-09-20 12:12:" + String.valueOf(i);
            data.date = new Date();
            data.cals = i + 100;
            data.step = i * 2 + 200;
            data.dist = 24 + i;
            data.hour = 5;
            data.minute = 4;
            data.second = 3;
            data.lap = 3;
            data.type = 1;
            m_exercise_data.add(data);
        }

        for (i = 0; i < 2; i++) {
            exerciseData data = new exerciseData();
            data.strDate = "2016-09-21 14:21:" + String.valueOf(i);
            data.date = new Date();
            data.cals = i + 100;
            data.step = i * 2 + 200;
            data.dist = 24 + i;
            data.hour = 5;
            data.minute = 4;
            data.second = 3;
            data.lap = 3;
            data.type = 2;
            m_exercise_data.add(data);
        }
    }

    /**
     * Writes one session with fixed counters to ExerciseDB; d sets the day and sec the seconds of
     * its timestamp.
     */
    public void addExerciseData(int d, int sec) {
        Date dtTime= null;

        int year=2017,month=1,day=d,hour=12,minute=45,second=sec;
        int step=124,dist=120,cals=12,lap=4,type=1,h=2,m=4,s=38;
        // Fields are joined without zero padding, so month 1, day 5 and second 7 appear as "-1-5"
        // and ":7"; parsing still succeeds because a separator follows each numeric field.
        String strTime = String.valueOf(year) + "-" +  String.valueOf(month) + "-" +  String.valueOf(day) + " " +  String.valueOf(hour) + ":" +  String.valueOf(minute) + ":" +  String.valueOf(second);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // This ParsePosition overload returns null instead of throwing when the text does not
        // parse, so dtTime can be null.
        ParsePosition posa = new ParsePosition(0);
        dtTime = formatter.parse(strTime, posa);

        // Arguments follow UpdateDB's order: step, dist, cals, lap, type, the parsed timestamp,
        // then h, m and s (2, 4, 38).
        ExerciseDB.getInstance(mContext).UpdateDB(step, dist, cals, lap, type, dtTime,h,m,s);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        thread_exit = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        thread_exit = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        thread_exit = true;
    }

    //解决listview加入map后滑动出现的卡顿、内存过大的问题
    private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            // The tag holds the adapter's ViewHolder; the null check covers views that have none.
            ExerciseList2Adapter.ViewHolder holder = (ExerciseList2Adapter.ViewHolder) view.getTag();
            if (holder != null && holder.mapView != null) {
                // m_map_type picks how to clear: type 1 clears holder.map directly, and any other
                // value goes through the holder's clearMap.
                if(BluetoothLeService.m_map_type == 1){
                    if (holder != null && holder.map!= null)
                    {
                        holder.map.clear();
                    }
                }else{
                    holder.clearMap();
                }
            }
        }
    };
}
