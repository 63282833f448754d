/*
 * Shows a slide-in info panel with the app's version name and a support code made from the
 * device's Android ID. The panel holds a tab host with an explain tab and an info tab, separated
 * by a divider tab that cannot be selected. The constructor inflates the layout, reads the
 * version, sets up the tab host before makeTab adds tabs, fills the two text views and wires the
 * close image. It then slides in from the left; closing slides it out to the left.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;
import com.rentevo.restaurant.glo.util.SystemUtil;

public class GameInfoPopupLayout extends LinearLayout {
    private static final String TAG = "GameInfoPopupLayout";

    private MainActivity mMainActivity;
    private ImageView bt = null;
    private TextView tv_app_version = null;
    private TextView tv_app_cscode = null;
    private LinearLayout tab_explain = null;
    private FrameLayout tab_info = null;
    private String version;
    private TabHost mTabHost = null;
    private int current_tab = 0;
    private Context context = null;
    private Hall mHall;
    private AnimationUtil animationUtil = null;
    
    LayoutInflater inflater;
    
    public GameInfoPopupLayout(Context context, Hall pHall) {
        super(context);
        mHall = pHall;
        mMainActivity = mHall.getMainActivity();
        
        this.context = context;

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
        li.inflate( R.layout.game_info_popup, this, true );
        animationUtil = new AnimationUtil(mMainActivity);
        
        tv_app_version = (TextView) findViewById( R.id.TV_App_Version );
        tv_app_cscode = (TextView) findViewById( R.id.TV_App_CSCode );
        bt = (ImageView) findViewById( R.id.gameInfo_Close_Btn );
        tab_explain = (LinearLayout) findViewById( R.id.Tab_Explain );
        tab_info = (FrameLayout) findViewById( R.id.Tab_Info );
        
        // The version is read from this app's own installed package; if that lookup throws, the
        // fixed text "2.0.0" is shown instead.
        PackageInfo p;
        try {
            p = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            version = p.versionName;
        } catch( PackageManager.NameNotFoundException e ) {
            version = "2.0.0";
        }

        String gameInfo = context.getResources().getString( R.string.game_info );
        String csCode = SystemUtil.getAndroidID(context);
        String str_cs_code = context.getResources().getString( R.string.game_info_cs_code );

        mTabHost = ( TabHost )findViewById(R.id.tabHost);
        // A TabHost found with findViewById must have setup() called before tabs are added, so
        // this has to come before makeTab.
        mTabHost.setup();
        makeTab();
        
        // The label and version are joined with no separator, so any spacing must come from the
        // game_info string itself.
        tv_app_version.setText( gameInfo + version );
        tv_app_cscode.setText( str_cs_code + " " + csCode );

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.playSound( MainActivity.SoundType.PopupsCloseSound );
                // Disabled before closing so that a second tap cannot start the close animation
                // again.
                bt.setClickable( false );
                close();
            }
        });
        
        startOpenAnimation();
    }

    private void close() {
        Animation animtion = AnimationUtils.loadAnimation( mMainActivity, R.anim.translate_out_toleft );
        animationUtil.setUserAnimation(this,animtion, 8,2);
    }
    private void startOpenAnimation() {
        Animation animtion = AnimationUtils.loadAnimation( mMainActivity, R.anim.translate_in_fromleft );
        animationUtil.setUserAnimation(this,animtion, 8,1);
    }

    /**
     * Builds three tabs in a fixed order and styles them by index. The divider reuses the explain
     * content so it has a valid view, but it is made unclickable below so it can never be chosen.
     */
    private void makeTab() {
        
        TabHost.TabSpec tab_divider = mTabHost.newTabSpec("divider");
        tab_divider.setIndicator(" ");
        tab_divider.setContent(R.id.Tab_Explain);
        // The order of these addTab calls fixes the child indices used below: 0 is explain, 1 is
        // the divider, 2 is info.
        mTabHost.addTab(mTabHost.newTabSpec("explain").setIndicator("").setContent(R.id.Tab_Explain));
        mTabHost.addTab(tab_divider);
        mTabHost.addTab(mTabHost.newTabSpec("info").setIndicator("").setContent(R.id.Tab_Info));

        mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.help_tab_explain);
        mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.help_tab_info);

        // These values go straight into layout params, which are in pixels, so they are not scaled
        // for screen density.
        int tabHeight = 74;
        int tabWidth_main = 103;
        int tabWidth_sub = 20;
        
        // Every tab is 74 px tall. Even indices are real tabs and get a width of 103; odd indices
        // are dividers at 20 wide, unclickable, with the divider background. With three children,
        // indices 0 and 2 are 103 wide and index 1 is 20 wide.
        for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHeight;
            if( i%2 == 0 ) {
                mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabWidth_main;
            } else {
                mTabHost.getTabWidget().getChildAt(i).setClickable(false);
                mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
                mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabWidth_sub;
            }
            // The system click sound is turned off on each tab so that only the TabSound from the
            // change listener plays.
            mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
        }
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Runs on every tab change and only plays a sound; the tab content switch itself
                // is done by the TabHost.
                mMainActivity.playSound( MainActivity.SoundType.TabSound );
            }
        });
    }
}
