/*
 * Launch screen that checks setup before entering the app. It loads a 16-value setting into
 * AesUtil.zeroIv, records the version code and channel, checks the network and device ids, and
 * then submits a login. Every failing step shows a dialog with an exit button instead, and a
 * completed login starts MainTabActivity. The activity is not finished at that point, but the next
 * onResume finishes it, so coming back from the main screen closes the splash.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.a.a.b;
import com.obritor.paipaidianjoy.util.AesUtil;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.DoneListener;
import com.obritor.paipaidianjoy.user.FinishListener;
import com.obritor.paipaidianjoy.user.LoginTask;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;

public class Splash extends Activity implements DoneListener,FinishListener{


    private final int splashDelay;
    private LoginTask loginTask;

    private boolean isFromExternal;
    private AnimationDrawable luckyLoadAnim;
    private boolean isFirstResume = true;

    @Override
    public void onResume(){
        super.onResume();
        // The first resume follows onCreate; any later one means the user came back from the next
        // screen, so the splash closes.
        if (isFirstResume) {
            isFirstResume = false;
        }else{
            finish();//返回了
        }
    }

    public Splash() {
        this.splashDelay = 2000;
        loginTask = null;
        luckyLoadAnim = null;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change and starts the loading animation when the view holds an
        // AnimationDrawable; the cast throws if the view holds another drawable type.
        ImageView iv = (ImageView) findViewById(R.id.luckyload);
        if(iv != null){
            luckyLoadAnim = (AnimationDrawable) iv.getDrawable();
            if(luckyLoadAnim != null){
                luckyLoadAnim.start();
            }
        }
    }
    @Override
    public final void onFailed() {
        // Drops the task reference, then shows a single-button dialog, which is skipped if the
        // activity is already finishing.
        this.loginTask = null;
        Resources res = DeviceInfo.getAppResources(this);
        CommonDialog d = new CommonDialog(this);
        d.setDialogContent(res.getString(R.string.getinfo_fail),
                null,
                res.getString(R.string.toast_confirm),
                null);
        d.setLeftClickListener(new SplashExitClickListener(this,d));
        if(!isFinishing())
        d.show();
    }


    @Override
    public final void onComplete() {
        // Passes the from-external flag on and stops the animation, but does not finish here;
        // onResume does that when the user returns.
        Intent intent = new Intent(Splash.this,MainTabActivity.class);
        intent.putExtra("com.obritor.paipai.extra_isfromExternal", isFromExternal);
        startActivity(intent);
        ImageView iv = (ImageView) findViewById(R.id.luckyload);
        if(iv != null){
            luckyLoadAnim = (AnimationDrawable) iv.getDrawable();
            if(luckyLoadAnim != null){
                if (luckyLoadAnim.isRunning()) {
                    luckyLoadAnim.stop();
                }
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Intent i = getIntent();
        isFromExternal = i.getBooleanExtra(
                "com.obritor.paipai.extra_isfromExternal", false);
        b.c(this);
        b.d(this);
        boolean aespass = false;
        String psetting = b.b(this,"encrypt_key");
        // The setting must split into exactly 16 comma-separated values, each parseable as a byte
        // from -128 to 127. Any other count runs onFailed, and a bad value throws from parseByte,
        // which is not caught here.
        String[] keys = psetting.split(",");
        if(keys.length == 16){
            int k = 0;
            // Values 6 to 15 fill zeroIv slots 0 to 9, then values 0 to 5 fill slots 10 to 15. So
            // value 6 lands in slot 0 and value 0 lands in slot 10.
            for(int j = 6;j < keys.length;j++){
                AesUtil.zeroIv[k++] = Byte.parseByte(keys[j]);
            }
            for(int j = 0;j < 6;j++){
                AesUtil.zeroIv[k++] = Byte.parseByte(keys[j]);
            }
            aespass = true;
        }
        if(!aespass){
            this.onFailed();
        }else{
            try {
                // If the package cannot be found, luckyVersion keeps its previous value.
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                int versionCode = packageInfo.versionCode;
                DeviceInfo.luckyVersion = String.valueOf(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            String newchannel = MetaDataReader.getMetaString(this, "UMENG_CHANNEL");
            SharedPreferences settings = getSharedPreferences("channel" , MODE_PRIVATE);
            String curchannel = settings.getString("curchannel", "");
            // The channel is saved only when it differs from the stored one and is not the one
            // fixed channel name tested here. For example, a stored "" and a new "abc" saves
            // "abc".
            if(!curchannel.equals(newchannel) && !newchannel.equals("trunk-release-waps")){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("curchannel", newchannel);
                Log.v("Debug_jdoe", "save channel:" + newchannel);
                editor.commit();
            }else{
                Log.v("Debug_jdoe", "save channel:" + "no");
            }
            /*不连接互联网 就弹出Dialog*/
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            boolean cannotNet = false;
            // No active network, or one that is not available, counts as offline.
            if (connectivity.getActiveNetworkInfo() != null) {
                boolean connected = connectivity.getActiveNetworkInfo().isAvailable();
                cannotNet = !connected;
            }else{
                cannotNet = true;
            }
            if(cannotNet){

                /*弹出请检查网络对话框*/

                LayoutInflater l = LayoutInflater.from(this);
                // Offline shows a custom dialog whose buttons are wired to StartNetworkListener
                // and SplashExitClickListener, and no login is attempted.
                View netdialog = l.inflate(R.layout.netdialog,null);
                Button startnet = (Button)netdialog.findViewById(R.id.btn_startnet);
                Button cancelnet = (Button)netdialog.findViewById(R.id.btn_cancelnet);
                CommonDialog d = new CommonDialog(this);
                d.setCustomView(netdialog);
                startnet.setOnClickListener(new StartNetworkListener(this,d));
                cancelnet.setOnClickListener(new SplashExitClickListener(this,d));
                if(!isFinishing())
                d.show();
            }else {
                DeviceInfo.collectDeviceIds(this);
                // Login needs at least one of the device id and the MAC address to be non-empty.
                if(UserInfo.deviceId.equals("") && UserInfo.macAddress.equals("")){
                            /*出现不能没有deviceid和devicekey&&弹出提示框*/
                    Resources res = DeviceInfo.getAppResources(this);
                    CommonDialog d = new CommonDialog(this);
                    d.setDialogContent(res.getString(R.string.getsysteminfo_fail), null,
                            res
                                    .getString(R.string.toast_confirm), null);
                    d.setLeftClickListener(new SplashExitClickListener(this,d));
                    if(!isFinishing())
                     d.show();
                }else{
                    // This activity is registered as both callback and finish listener of the
                    // login, which runs with the stored user id.
                    loginTask = new LoginTask(this, UserInfo.userId, "login","",
                            "", "", "", 0L,false, true);
                    loginTask.setCallback(this);
                    loginTask.setFinishListener(this);
                    loginTask.submitUserInfo();
                }
            }
        }
    }


}
