/*
 * Runs the main screen: a toolbar with one message-list action and a bottom radio group that swaps
 * three fragments inside R.id.content. Each tab's fragment is created the first time its tab is
 * picked and added with its class's simple name as its tag; after that it is only shown.
 * hideFragments first hides every fragment it can find, looking each one up by tag when its field
 * is empty. Back must be pressed twice within two seconds to finish and kill the app. The
 * permission callbacks start the profile fragment's upgrade helper, and a grant sets up external
 * directories first.
 */
package com.selnovia.teacher.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.MyApplication;
import app.util.FileUtil;
import app.ui.ChapterFragment;
import app.ui.ProfileFragment;
import app.ui.ScoreFragment;
import app.notify.ListenerRegistry;

import com.selnovia.common.BaseActivity;
import com.selnovia.teacher.R;
import com.selnovia.wxhks.ui.MessageListActivity;

public class Main extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ListenerRegistry.Listener {
    private FragmentManager fragmentManager;
    private ChapterFragment chapterFragment;
    private ProfileFragment profileFragment;
    private ScoreFragment homeFragment;
    /**
     * Time of the last back press that showed the exit notice; it starts at 0, so the first press
     * always shows the notice.
     */
    private long lastBackPressTime;

    @Override
    public void initView(Bundle savedInstanceState) {
		// Sets its own content view and toolbar here instead of calling super.initView.
		setContentView(R.layout.main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// 适配5.0
		if (Build.VERSION.SDK_INT < 21) {
			findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
		}
        fragmentManager = getSupportFragmentManager();
        ((RadioGroup) findViewById(R.id.bottom_group)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.tab_home)).setChecked(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.message_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    
    /**
     * The menu holds only one item, so any selection opens the message list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 打开消息列表
        Intent intent=new Intent(Main.this,MessageListActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last notice only shows the notice and restarts the
        // window. For example, presses at 10000 and 11500 ms exit, while presses at 10000 and
        // 12500 ms show the notice twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.logout_notice);
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        dimissToast();
        finish();
        // After finishing, the app is ended through MyApplication.
        MyApplication.getInstance().killApp();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every switch hides all known fragments in the same transaction before adding or showing
        // the chosen one, so only one stays visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.button_right_in, R.anim.button_left_out);
        hideFragments(transaction);
		if (Build.VERSION.SDK_INT < 21) {
			findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
		}
        switch (checkedId) {
            case R.id.tab_home: {
                ((TextView) findViewById(R.id.title)).setText(R.string.home);
                if (homeFragment == null) {
                    homeFragment = new ScoreFragment();
                    // First-time adds go on the back stack; since onBackPressed never calls super,
                    // the back key does not pop them.
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content, homeFragment, ScoreFragment.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(homeFragment);
                    transaction.commit();
                }
                break;
            }
            // tab_mine shows ProfileFragment under the list title, and tab_message shows
            // ChapterFragment under the title string.
            case R.id.tab_mine: {
                ((TextView) findViewById(R.id.title)).setText(R.string.list);
                if (this.profileFragment == null) {
                    this.profileFragment = new ProfileFragment();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content, this.profileFragment, ProfileFragment.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(this.profileFragment);
                    transaction.commit();
                }
                break;
            }
            case R.id.tab_message: {
                ((TextView) findViewById(R.id.title)).setText(R.string.title);
				if (chapterFragment == null) {
					chapterFragment = new ChapterFragment();
					transaction.addToBackStack(null);
					transaction.add(R.id.content, chapterFragment, ChapterFragment.class.getSimpleName());
					transaction.commit();
				} else {
					transaction.show(chapterFragment);
					transaction.commit();
				}
                break;
            }
        }
    }

    /**
     * Fills empty fields from fragments the manager already holds by tag, so fragments it restored
     * are still hidden instead of piling up under a new one.
     */
    void initFragments() {
		if (chapterFragment == null) {
			chapterFragment = (ChapterFragment) this.fragmentManager.findFragmentByTag(ChapterFragment.class.getSimpleName());
		}
        if (this.profileFragment == null) {
            this.profileFragment = (ProfileFragment) this.fragmentManager.findFragmentByTag(ProfileFragment.class.getSimpleName());
        }
        if (homeFragment == null) {
            homeFragment = (ScoreFragment) this.fragmentManager.findFragmentByTag(ScoreFragment.class.getSimpleName());
        }
    }

    void hideFragments(FragmentTransaction fragmentTransaction) {
        initFragments();
        if (this.profileFragment != null) {
            fragmentTransaction.hide(this.profileFragment);
        }
		if (chapterFragment != null) {
			fragmentTransaction.hide(chapterFragment);
		}
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String... permissions) {
        // Assumes the tab_mine fragment has been created; if profileFragment is still null this
        // throws.
        this.profileFragment.upgradeHelper.startUpgrade(false);
    }
    
    @Override
    public void onPermissionGranted(int requestCode, String... permissions) {
        // A grant sets up external directories before the upgrade starts with true; a denial
        // starts it with false.
        super.onPermissionGranted(requestCode, permissions);
        FileUtil.initExternalDirs();
        this.profileFragment.upgradeHelper.startUpgrade(true);
    }
}
