/*
 * Hosts the main tabbed screen: five radio buttons each switch one content fragment, which is
 * created the first time its tab is chosen and afterwards only hidden or shown. Fragments are
 * added with their simple class name as tag, so restoreTabFragments can find them again by tag
 * when the fields are empty. The activity also registers a push client id with the server, both
 * the one saved earlier and any new one delivered by a local broadcast, and it records the storage
 * permission result in PermissionFlag. The back key only closes the app when it is pressed twice
 * within two seconds.
 */
package com.selnovia.wxhks.ui;

import app.util.FileUtil;
import app.util.PrefsUtil;
import app.MyApplication;
import data.PermissionFlag;
import app.notify.ListenerRegistry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.utils.PushManager;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.RegisterRequest;
import com.selnovia.wxhks.screen.KnowledgeList2;
import com.selnovia.wxhks.screen.QuestionList;
import com.selnovia.wxhks.screen.SettingsPage;
import com.selnovia.wxhks.screen.TestListPage;
import com.selnovia.wxhks.screen.WorkPage;
import com.selnovia.wxhks.service.PushMessageReceiver;

import java.io.IOException;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ListenerRegistry.Listener {
    /**
     * Time of the last back press that only showed the hint; it starts at 0, so the first press
     * never exits.
     */
    private long lastBackPressTime;

    private WorkPage workFragmentRef;
    private KnowledgeList2 courseFragmentRef;
    private QuestionList questionFragmentRef;
    private SettingsPage profileFragmentRef;
    private TestListPage testFragmentRef;
    private FragmentManager fragmentManager;

    @Override
    public void initView(Bundle icicle) {
        // Below Lollipop an extra status-bar view is made visible, both here and on every tab
        // change.
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.id_statuebar).setVisibility(View.VISIBLE);
        }

        fragmentManager = getSupportFragmentManager();
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
        //注册监听
        ListenerRegistry.getInstance().register(this, this);

        // A client id saved in an earlier session is registered again on every start; a newly
        // issued id arrives later through pushReceiver.
        String cid = PrefsUtil.getInstance().getString("CID");
        if (!TextUtils.isEmpty(cid)) {
            execute(new RegisterRequest(cid), null, -1);
        }
        registerPushReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.message_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the message list; only one item is added in onCreateOptionsMenu.
        startActivity(new Intent(this, MessageListActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Presses more than 2000 ms apart only show the hint; e.g. presses at 0 ms and 1500 ms
        // close the app, while a second press at 2500 ms shows the hint again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.exit_hit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            dimissToast();
            finish();
            MyApplication.getInstance().killApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册
        ListenerRegistry.getInstance().unregister(this);
        try{
            // Any exception from unregistering is dropped so the rest of destruction still runs.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pushReceiver);
        }catch (Exception e){
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // One transaction per tab change hides every known tab fragment first, then adds or shows
        // the chosen one, so only one tab is visible at a time.
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        hideAllFragments(transaction);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.id_statuebar).setVisibility(View.VISIBLE);
        }
        switch (checkedId) {
            case R.id.radioButton1:
                ((TextView) findViewById(R.id.pageLabel)).setText(R.string.home_work);
                // The first visit adds the fragment with its class-name tag and puts the
                // transaction on the back stack; later visits only show the instance already held.
                if (workFragmentRef == null) {
                    workFragmentRef = new WorkPage();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content_frame, workFragmentRef, WorkPage.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(workFragmentRef);
                    transaction.commit();
                }
                break;
            case R.id.radioButton2:
                ((TextView) findViewById(R.id.pageLabel)).setText(R.string.my_course);
                if (courseFragmentRef == null) {
                    courseFragmentRef = new KnowledgeList2();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content_frame, courseFragmentRef, KnowledgeList2.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(courseFragmentRef);
                    transaction.commit();
                }
                break;
            case R.id.radioButton3:
                ((TextView) findViewById(R.id.pageLabel)).setText(R.string.dislog);
                if (questionFragmentRef == null) {
                    questionFragmentRef = new QuestionList();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content_frame, questionFragmentRef, QuestionList.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(questionFragmentRef);
                    transaction.commit();
                }
                break;
            case R.id.radioButton4:
                ((TextView) findViewById(R.id.pageLabel)).setText(R.string.me);
                if (profileFragmentRef == null) {
                    profileFragmentRef = new SettingsPage();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content_frame, profileFragmentRef, SettingsPage.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(profileFragmentRef);
                    transaction.commit();
                }
                break;
            case R.id.radioButton5:
                ((TextView) findViewById(R.id.pageLabel)).setText(R.string.module);
                if (testFragmentRef == null) {
                    testFragmentRef = new TestListPage();
                    transaction.addToBackStack(null);
                    transaction.add(R.id.content_frame, testFragmentRef, TestListPage.class.getSimpleName());
                    transaction.commit();
                } else {
                    transaction.show(testFragmentRef);
                    transaction.commit();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Fills any empty field from the FragmentManager by tag, for example when the activity was
     * recreated and the fragments survived but the fields did not; without this a tab would be
     * added twice and the old copy never hidden.
     */
    void restoreTabFragments() {
        if (workFragmentRef == null)
            workFragmentRef = (WorkPage) fragmentManager
                    .findFragmentByTag(WorkPage.class.getSimpleName());
        if (courseFragmentRef == null)
            courseFragmentRef = (KnowledgeList2) fragmentManager
                    .findFragmentByTag(KnowledgeList2.class.getSimpleName());

        if (questionFragmentRef == null)
            questionFragmentRef = (QuestionList) fragmentManager.findFragmentByTag(QuestionList.class.getSimpleName());

        if (profileFragmentRef == null)
            profileFragmentRef = (SettingsPage) fragmentManager
                    .findFragmentByTag(SettingsPage.class.getSimpleName());

        if (testFragmentRef == null)
            testFragmentRef = (TestListPage) fragmentManager
                    .findFragmentByTag(TestListPage.class.getSimpleName());
    }

    void hideAllFragments(FragmentTransaction transaction) {
        // simply criteria to restore detached fragments here
        restoreTabFragments();
        if (workFragmentRef != null)
            transaction.hide(workFragmentRef);

        if (questionFragmentRef != null)
            transaction.hide(questionFragmentRef);

        if (profileFragmentRef != null)
            transaction.hide(profileFragmentRef);

        if (courseFragmentRef != null)
            transaction.hide(courseFragmentRef);

        if (testFragmentRef != null)
            transaction.hide(testFragmentRef);

    }

    /**
     * Handles the local broadcast whose action is the PushMessageReceiver class name; the new
     * client id in "EXTRA" is saved as CID and then registered, so the next start can register it
     * again.
     */
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PushMessageReceiver.class.getName())) {
                String cid = intent.getStringExtra("EXTRA");
                try {
                    PrefsUtil.getInstance().putValue("CID", cid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                execute(new RegisterRequest(cid), null, -1);
            }
        }
    };

    /**
     * The receiver is registered before the push client starts, so a client id issued during
     * start-up is not missed.
     */
    void registerPushReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(PushMessageReceiver.class.getName());
        // 优先级
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 100);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pushReceiver, filter);
        PushManager.getInstance().init(getApplicationContext());
        PushManager.getInstance().resumeIfStopped(this, "");
    }

    @Override
    public void onPermissionDenied(int requestCode, String... permissions) {
        // A denial only records the flag; nothing else is set up.
        PermissionFlag.setGranted(false);
    }

    @Override
    public void onPermissionGranted(int requestCode, String... permissions) {
        super.onPermissionGranted(requestCode, permissions);
        // External directories are created only once permission is granted, before the flag is set
        // to true.
        FileUtil.initExternalDirs();
        PermissionFlag.setGranted(true);
    }

}
