/*
 * Screen for buying chances. The user picks one of four option counts, and a pay click posts an
 * updateChance request built as XML. A reply to that request then starts a signed payment order
 * handed to MobileSecurePayer. onCreate loads the rate, labels the radio buttons through
 * calcPrice, and wires the buttons and the radio group. tradeNo is created in onClick and reused
 * in onResponse, so the request and the order share one trade number. Each outcome path calls
 * dismissProgress to close the progress dialog opened at click time.
 */
package com.obritor.paipaidianjoy;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.DoneListener;
import com.obritor.paipaidianjoy.user.FinishListener;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class payMoney extends LuckyActivityBase implements OnClickListener, DoneListener, FinishListener, ErrorCallback, ResponseCallback
{
	private Button payButton = null;
	private Button backButton = null;
	private TextView toastText = null;
	private RadioButton radioOne = null;
	private RadioButton radioThree = null;
	private RadioButton radioFive = null;
	private RadioButton radioTen = null;
	/**
	 * Rate multiplied by the option count in calcPrice. It is 20 unless onCreate reads a number
	 * for chancetormb.
	 */
	private int chancePerPaibi = 20;
	/**
	 * Option count that drives both calcPrice and total_fee; it starts at 1.
	 */
	int selectedCount = 1;
	
	/**
	 * Created in onCreate and used only for its base URL when the notify address is built.
	 */
	private NetworkClient payHelper;
	private Handler handler = new PayResultHandler(this);
	private String tradeNo = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Only 1, 3, 5 and 10 are priced, each as count times the rate plus a fixed addition; any
	 * other count gives 0. With the default rate of 20, the values are 20, 65, 110 and 230.
	 */
	private int calcPrice(int paibi) {
		int price = 0;
		switch (paibi) {
			case 1:
				price = paibi * chancePerPaibi + 0;
				break;
			case 3:
				price = paibi * chancePerPaibi + 5;
				break;
			case 5:
				price = paibi * chancePerPaibi + 10;
				break;
			case 10:
				price = paibi * chancePerPaibi + 30;
				break;
		}
		return price;
	}

	String getResString(int id) {
		Resources res = DeviceInfo.getAppResources(this);
		return res.getString(id);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pay:
				NetworkClient client = new NetworkClient(this);
				client.setErrorCallback(this);
				client.setResponseCallback(this);

				// Any earlier progress dialog is closed first, so repeated clicks leave at most
				// one open.
				dismissProgress();
				progressDialog = AppUtils.showProgressDialog(this, "正在支付");

				String content = null;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", UserInfo.userId);
					map.put("company", "3");
					map.put("paychance2", String.format("%d", calcPrice(selectedCount)));
					String timeStamp = new SimpleDateFormat("MMddHHmmss").format(new Date());
					Random rd = new Random();
					// Ten timestamp digits plus the random int, cut to 15 characters: "0314153045"
					// with 123456789 gives "031415304512345". A negative random value keeps its
					// minus sign in the string.
					tradeNo = new StringBuilder(timeStamp).append(rd.nextInt()).toString().substring(0, 15);
					map.put("tradeno", tradeNo);
					map.put("softtype", "1");
					map.put("type", "1");
					// Requires an integer channelid entry in the manifest meta-data, as read by
					// MetaDataReader.getMetaInt.
					map.put("channelid", String.format("%d", MetaDataReader.getMetaInt(this, "channelid")));
					MapXmlWriter trWriter = new MapXmlWriter();
					content = trWriter.buildXml(map);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				client.requestTask("updateChance", content);
			break;
		case R.id.payinfo_btn_back:
			finish();
			break;
		}
	}

	@Override
	public final void onFailed() {
		dismissProgress();
		Toast.makeText(this, getResString(R.string.toast_updatechance_fail), 2000).show();
	}

	@Override
	public final void onResponse(NetworkClient client, Object data) {
		// A reply from updateChance starts the payment only when the checker reports ready;
		// otherwise the method does nothing.
		AlipayServiceChecker alipay = new AlipayServiceChecker(this);
		
        boolean rtn = alipay.isReady();
        if (rtn) {
            String info = "YOUR_PARTNER_ID";
            boolean hasInfo = info.length() > 0;
            String infoId = "YOUR_PARTNER_ID";
            boolean hasInfoId = infoId.length() > 0;

            if (!hasInfo || !hasInfoId) {
                AppUtils.showAlertDialog(payMoney.this,
                        "提示",
                        "缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
                        R.drawable.infoicon);
                return;
            }

            try {
                // Subject and body both show calcPrice(selectedCount) through the paibi_count
                // format, while total_fee below is the option count itself, so option 3 sends
                // total_fee "3.00".
                String subject = String.format(getResString(R.string.paibi_count), calcPrice(selectedCount));

                String body = String.format(getResString(R.string.paibi_count), calcPrice(selectedCount));
                
                String price = String.format("%.2f", Float.valueOf(selectedCount));
                
                String url = payHelper.getBaseUrl() + "alipay/notify_url.php";

                // The order string is a series of key="value" pairs joined by &. The signature
                // covers exactly these pairs, before sign and sign_type are appended.
                String sign = "";
                StringBuilder sb = new StringBuilder();
                sb.append("partner=\""). append("YOUR_PARTNER_ID");
                sb.append("\"");
                sb.append("&").append("seller=\"") .append("YOUR_PARTNER_ID");
                sb.append("\"");
                sb.append("&").append("out_trade_no=\"").append(tradeNo).append("\"");
                sb.append("&").append("subject=\"").append(subject).append("\"");
                sb.append("&").append("body=\"").append(body).append("\"");
                sb.append("&").append("total_fee=\"").append(price).append("\"");
                sb.append("&").append("notify_url=\"").append(url).append("\"");
                // If signing fails, RsaSigner returns null and URLEncoder.encode throws; the catch
                // below then closes the progress dialog and shows remote_call_failed.
                sign = URLEncoder.encode(RsaSigner.sign(sb.toString(), "YOUR_RSA_PRIVATE_KEY"));
                final String orderInfo = sb + "&sign=" + "\"" + sign + "\"" + "&" + "sign_type=\"RSA\"";

                MobileSecurePayer msp = new MobileSecurePayer();
                // handler, a PayResultHandler created for this activity, is passed along with the
                // order.
                msp.pay(orderInfo, handler, payMoney.this);
            } catch (Exception e) {
            	dismissProgress();
            	Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}
        }
	}
	
	/**
	 * Clearing the field makes repeat calls harmless, and exceptions thrown by dismiss are only
	 * printed.
	 */
	final void dismissProgress() {
		try {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onError(Object errorMsg) {
		dismissProgress();
		Toast.makeText(this, (String)errorMsg, 2000).show();
	}

	@Override
	public final void onComplete() {
		dismissProgress();
		Toast.makeText(this, getResString(R.string.toast_updatechance_ok), 2000).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_info);
		payHelper = new NetworkClient(this);
		// A non-null value must be a decimal integer; it replaces the default rate before any
		// label is formatted.
		String cpp = b.b(this, "chancetormb");
		if (null != cpp) {
			chancePerPaibi = Integer.parseInt(cpp);
		}
		toastText = (TextView) this.findViewById(R.id.pay_toast_paibi);
		radioOne = (RadioButton) this.findViewById(R.id.radioone);
		radioThree = (RadioButton) this.findViewById(R.id.radiothree);
		radioFive = (RadioButton) this.findViewById(R.id.radiofive);
		radioTen = (RadioButton) this.findViewById(R.id.radioten);
		
		// Labels are built from calcPrice with the same rate, so they show the values the pay
		// click sends as paychance2.
		toastText.setText(String.format(getResString(R.string.paymoney_tips), chancePerPaibi));
		radioOne.setText(String.format(getResString(R.string.paymoney_one), calcPrice(1)));
		radioThree.setText(String.format(getResString(R.string.paymoney_three), calcPrice(3)));
		radioFive.setText(String.format(getResString(R.string.paymoney_five), calcPrice(5)));
		radioTen.setText(String.format(getResString(R.string.paymoney_ten), calcPrice(10)));
		RadioGroup pay_rdGroup = (RadioGroup)findViewById(R.id.pay_radioGroup);
		pay_rdGroup.setOnCheckedChangeListener(new PayAmountListener(this));
		payButton = (Button)findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.payinfo_btn_back);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
