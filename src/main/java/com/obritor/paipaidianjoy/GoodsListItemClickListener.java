/*
 * Handles taps on the goods grid by first checking that the user has the contact the item is
 * exchanged to. Items with changeType "0" need an 11-digit phone number and items with "1" need a
 * QQ number in UserInfo. If that contact is missing, a CommonDialog prompts the user and its left
 * button gets a GoInputListener. Otherwise the tapped goods_list_A.goodsCache entry is copied
 * field by field into an Intent that opens goods_detail_A.
 */
package com.obritor.paipaidianjoy;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;

final class GoodsListItemClickListener implements AdapterView.OnItemClickListener {
    private goods_list_A activity;
    GoodsListItemClickListener(goods_list_A activity) {
        this.activity = activity;
    }
    /**
     * position indexes goods_list_A.goodsCache directly; this holds because
     * GoodsListResponseHandler fills the cache and the grid adapter items in the same order.
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the length is checked, so a 10-digit number still brings up the prompt even though
        // it is not empty.
        final int PHONE_NUMBER_LENGTH = 11;
        int phoneNumberLength = UserInfo.phoneNum.length();
        Resources resources = DeviceInfo.getAppResources(activity);
        // 兑换方式为手机，但用户未填写手机号或手机号不是11位
        if (goods_list_A.goodsCache.get(position).changeType.equals("0")
                && (UserInfo.phoneNum == null || UserInfo.phoneNum.equals("")
                        || phoneNumberLength != PHONE_NUMBER_LENGTH)) {
            
            // 提示用户去绑定
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setDialogContent(null, resources.getString(R.string.toast_input_phone), resources.getString(R.string.toast_go_input), null);
            dialog.setLeftClickListener(new GoInputListener(this, dialog));
            dialog.show();
            
        // 兑换方式为QQ但用户未填写QQ号码
        } else if (goods_list_A.goodsCache.get(position).changeType.equals("1")
                && (UserInfo.qq == null || UserInfo.qq.equals(""))) {
            
            // 提示用户去绑定
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setDialogContent(null, resources.getString(R.string.toast_input_qq), resources.getString(R.string.toast_go_input), null);
            dialog.setLeftClickListener(new GoInputListener(this, dialog));
            dialog.show();
            
        } else {
            // The extra keys must match the ones goods_detail_A reads, and every value is passed
            // as the String stored in GoodsInfo.
            Intent intent = new Intent(activity, goods_detail_A.class);
            intent.putExtra("goodsid", goods_list_A.goodsCache.get(position).goodsId);
            intent.putExtra("goodsname", goods_list_A.goodsCache.get(position).name);
            intent.putExtra("goods_url", goods_list_A.goodsCache.get(position).picUrl);
            intent.putExtra("goods_imgname", goods_list_A.goodsCache.get(position).detailPic);
            intent.putExtra("goods_betcost", goods_list_A.goodsCache.get(position).betCost);
            intent.putExtra("betcountdown", goods_list_A.goodsCache.get(position).betCountdown);
            intent.putExtra("changetype", goods_list_A.goodsCache.get(position).changeType);
            intent.putExtra("realprice", goods_list_A.goodsCache.get(position).realPrice);

            activity.startActivity(intent);
        }
    }
}
