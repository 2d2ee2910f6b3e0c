/*
 * Lists service points near the device and queries again whenever the search text changes.
 * onCreateView inflates the layout and hands it to initId, which sets up the RecyclerView, its
 * adapter and a text watcher, then runs the first query. initData builds the parameters from the
 * last known location and the keyword, signs them with EncryptUtils.paramsSign, and sends a GET
 * through RxHttp. RxLife delivers the reply on the main thread and binds it to this fragment's
 * lifecycle. The reply is parsed into the adapter and decides whether the empty view shows, and
 * errors go to onInitDataError through MapFragmentInitDataError.
 */
package com.obrivio.marketing.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MyApplication;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.domain.MapSearchItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.service.LocationService;
import com.obrivio.marketing.ui.adapter.MapSearchAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 地图: 列出设备附近的服务网点, 输入关键字可搜索
 */
public class MapFragment extends Fragment {

    private EditText etSearch;
    private LinearLayout llNoData;
    private MapSearchAdapter adapter;

    public MapFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        // The views must be bound here, before the first query, because initData reads etSearch
        // and the response writes to adapter and llNoData.
        initId(root);
        return root;
    }

    private void initId(View root) {
        etSearch = root.findViewById(R.id.et_search);
        llNoData = root.findViewById(R.id.ll_no_data);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MapSearchAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Every change of the keyword asks the server again.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                initData();
            }
        });
        // The first load runs with an empty keyword, so the list starts with the points around the
        // device.
        initData();
    }

    private void initData() {
        // MyApplication leaves locationService unset, so the first query creates it.
        MyApplication application = (MyApplication) requireActivity().getApplication();
        if (application.locationService == null) {
            application.locationService = new LocationService(requireActivity().getApplicationContext());
        }
        Location location = application.locationService.getLastLocation();
        Map<String, Object> map = new HashMap<>();
        // Without a known position lat and lng are left out and the server gives no distances.
        if (location != null) {
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());
        }
        map.put("keyword", etSearch.getText().toString());
        // An empty ignore set means every non-null parameter, including lat, lng and keyword,
        // enters the signature; the returned map also carries token, timestamp and sign.
        map = EncryptUtils.paramsSign(getActivity(), map, new HashSet<>());
        RxHttp.get(UrlConst.FIND_SERVICE_POINT)
                .addAll(map)
                .asResponse(String.class)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The data part taken by ResultParse.parseData is read as a JSON array of
                    // MapSearchItem.
                    List<MapSearchItem> datas = GsonUtil.fromJson(ResultParse.parseData(s), new TypeToken<List<MapSearchItem>>() {
                    }.getType());
                    adapter.addDatas(datas);
                    // An empty result shows the no-data layout, and a non-empty one hides it.
                    llNoData.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                }, MapFragmentInitDataError.INSTANCE);
    }

    /**
     * initData的错误处理, 由MapFragmentInitDataError调用
     */
    static void onInitDataError(ErrorInfo errorInfo) {
        // The error message is shown as a short toast; the list is left as it was.
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }
}
