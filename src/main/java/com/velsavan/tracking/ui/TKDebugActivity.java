/*
 * Hosts the tracking debug screens. It makes the toolbar the action bar, finds the navigation host
 * fragment, and connects the bottom navigation, the up button and the options menu to that host's
 * NavController. It then hands the activity, its fragment manager and the controller to each
 * registered provider that reports a debug view, so the provider can attach its own screens. If
 * the host fragment is missing, onCreate stops early, and neither the up button nor any provider
 * hook is set up.
 */
package com.velsavan.tracking.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.model.bo.TKProvider;

public class TKDebugActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_debug);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The layout must contain this fragment. Without it, nothing after the null check runs.
        final NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (host == null) {
            return;
        }
        initBottomNavigation(host.getNavController());

        // getSupportActionBar is non-null here only because the toolbar was made the action bar
        // just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.getNavController().navigateUp();
            }
        });

        // Providers are visited in the order the manager returns them. Those without a debug view
        // are skipped.
        for (TKProvider provider : TKProviderManager.getInstance().getRegisteredProviders()) {
            if (!provider.hasDebugView()) {
                continue;
            }

            provider.onDebugViewCreated(this, getSupportFragmentManager(), host.getNavController());
        }
    }

    void initBottomNavigation(NavController navController) {
        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNavigation, navController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item whose id matches a navigation destination navigates there. Any other item
        // falls back to the default handling.
        return androidx.navigation.ui.NavigationUI.onNavDestinationSelected(item, Navigation.findNavController(this, R.id.nav_host_fragment))
                || super.onOptionsItemSelected(item);
    }
}
