/*
 * Shows the main debug menu as a list. It holds a checkbox tied to the tracking manager's enabled
 * flag and, on API 24 and up, a button that leads to the test event screen. The items are built
 * once, when the view is created, and handed to a list adapter that renders them.
 */
package com.velsavan.tracking.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.CheckBoxItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;

public class TKDebugFragment extends Fragment {

    List<ListItem> mFunctionItems;

    ListView mDebugFunctionsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout params from the container are not applied
        // to its root.
        return inflater.inflate(R.layout.fragment_tk_debug, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDebugFunctionsView = view.findViewById(R.id.debug_functions);
        mFunctionItems = buildFunctionItems();
        mDebugFunctionsView.setAdapter(new ZenListViewAdapter(mFunctionItems, getActivity()));
    }

    List<ListItem> buildFunctionItems() {
        List<ListItem> items = new ArrayList<>();
        // The checkbox starts from the current enabled state and writes each toggle straight back
        // through setEnabled. The callback returns null because there is no result to report.
        items.add(new CheckBoxItem("Tracking Enabled", TKManager.getInstance().isEnabled(), new ZenCallable<View, Boolean>() {
            @Override
            public Object call(@NonNull View view, Boolean isChecked) throws Exception {
                TKManager.getInstance().setEnabled(isChecked);
                return null;
            }
        }));

        // Below API 24 the list holds only the checkbox. The button's listener navigates by the
        // action id, with no arguments, from whatever view it is attached to.
        if (Build.VERSION.SDK_INT >= 24) {
            items.add(new ButtonItem("Test Events", Navigation.createNavigateOnClickListener(R.id.open_trigger_test_event_fragment, null)));
        }
        return items;
    }
}
