/*
 * Plain holder whose package-private fields GoodsListResponseHandler fills one by one. Every
 * value, including times, counts and prices, stays as text.
 */
package com.obritor.paipaidianjoy;

/**
 * One goods item of the getGoods reply, as GoodsListResponseHandler reads it.
 */
final class GoodsInfo {
    private GoodsListResponseHandler owner;

    String goodsId;
    String itemId;
    String name;
    String saleCount;
    String limitTime;
    String beginBetTime;
    String serverTime;
    String thumbPic;
    String detailPic;
    String picUrl;
    String betCost;
    String betCountdown;
    String changeType;
    String realPrice;

    GoodsInfo(GoodsListResponseHandler owner) {
        this.owner = owner;
    }
}
