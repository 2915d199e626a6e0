/*
 * Shows a leaderboard as three tabbed pages, weekly, monthly and overall, each a
 * LeaderboardSummaryFragment for the identifier passed in the launching intent. A ViewPager backs
 * the tabs, and its adapter holds the fragments in insertion order. The title starts empty and is
 * set from a local broadcast that the fragments send when ready; this activity receives it only
 * while resumed.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays leaderboard.
 */
public class LeaderboardActivity extends AppCompatActivity {
    public static final String EXTRA_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";

    /**
     * Builds the intent that opens this screen for one leaderboard; onCreate reads the identifier
     * from the extra set here.
     */
    public static Intent intentForDefaultAction(Context context, String leaderboardIdentifier) {
        Intent intent = new Intent(context, LeaderboardActivity.class);
        intent.putExtra(EXTRA_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finish right away when the restore handler refuses creation.
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // super.onCreate must still run before finish, and passing null stops the framework from
        // restoring saved fragments into an activity that is closing. Finishing inside onCreate
        // skips onResume and onPause, so the receiver fields left null are never registered.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LEADERBOARD_IDENTIFIER)) {
            leaderboardIdentifier = intent.getStringExtra(EXTRA_LEADERBOARD_IDENTIFIER);
            logger.debug("Extra: leaderboardIdentifier: {}", leaderboardIdentifier);
        } else {
            logger.error("Leaderboard identifier is missing.");
        }
        // The title stays blank until a fragment reports one through the ready broadcast.
        setTitle("");
        setContentView(R.layout.smarty_activity_leaderboard);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.smarty__activity_leaderboard__tab);
        viewPager = findViewById(R.id.smarty__activity_leaderboard__view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LeaderboardSummaryFragment
                .newInstance(leaderboardIdentifier, LeaderboardSummaryType.WEEKLY),
                getString(R.string.smarty__leaderboard__text_weekly));
        adapter.addFragment(LeaderboardSummaryFragment
                .newInstance(leaderboardIdentifier, LeaderboardSummaryType.MONTHLY),
                getString(R.string.smarty__leaderboard__text_monthly));
        adapter.addFragment(LeaderboardSummaryFragment
                .newInstance(leaderboardIdentifier, LeaderboardSummaryType.OVERALL),
                getString(R.string.smarty__leaderboard__text_overall));
        viewPager.setAdapter(adapter);
        // With three pages, a limit of two keeps all of them attached, so swiping never recreates
        // a page.
        viewPager.setOffscreenPageLimit(2);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        onReadyBroadcastFilter = new IntentFilter(LeaderboardSummaryFragment.BROADCAST_READY);
        onReadyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Takes the title from the "Title" extra; if that extra is missing, the title is
                // set to null.
                setTitle(intent.getStringExtra(LeaderboardSummaryFragment.BROADCAST_READY_EXTRA_TITLE));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so ready broadcasts sent
        // while the activity is paused never reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(onReadyBroadcastReceiver,
                onReadyBroadcastFilter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReadyBroadcastReceiver);
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up button takes the same path as Back, which finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The fragments are created up front and kept in a list. getItem returns them by position:
     * weekly 0, monthly 1, overall 2.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<FragmentInfo> fragmentInfos = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentInfos.get(i).fragment;
        }

        @Override
        public int getCount() {
            return fragmentInfos.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragmentInfos.get(i).title;
        }

        public void addFragment(Fragment fragment, String title) {
            FragmentInfo info = new FragmentInfo();
            info.title = title;
            info.fragment = fragment;
            fragmentInfos.add(info);
        }

        private class FragmentInfo {
            public String title;
            public Fragment fragment;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(LeaderboardActivity.class);

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String leaderboardIdentifier;
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private IntentFilter onReadyBroadcastFilter;
    private BroadcastReceiver onReadyBroadcastReceiver;
}
